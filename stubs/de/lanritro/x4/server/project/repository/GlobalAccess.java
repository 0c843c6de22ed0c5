// Stand-in for the X4 integration server's API: the explorer of any user's project.
package de.lanritro.x4.server.project.repository;

import de.lanritro.x4.server.project.ProjectExplorer;

public enum GlobalAccess
{
    INSTANCE;

    public ProjectExplorer get(String userId, String projectName)
    {
        return new ProjectExplorer(userId, projectName);
    }
}
