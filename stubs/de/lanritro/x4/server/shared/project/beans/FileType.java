// Stand-in for the X4 integration server's API: what a repository path holds.
package de.lanritro.x4.server.shared.project.beans;

public enum FileType
{
    PROCESS, OTHER;

    public boolean isProcess()
    {
        return this == PROCESS;
    }
}
