// Stand-in for the X4 integration server's API: the kinds of project.
package de.lanritro.x4.server.shared.project.beans;

public enum ProjectType
{
    BPM, ESB, WEBAPP, ADAPTER, PORTAL
}
