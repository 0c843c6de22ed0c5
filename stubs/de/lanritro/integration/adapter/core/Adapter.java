// Stand-in for the X4 integration server's API: what the server calls on every adapter.
package de.lanritro.integration.adapter.core;

import de.lanritro.x4.server.project.ProjectExplorer;

public interface Adapter
{
    Object getConfigurationBean();

    void cleanup() throws AdapterException;

    default void init(Status status, long actionId) throws AdapterException
    {
    }

    default void init(Status status, long actionId, ProjectExplorer projectExplorer) throws AdapterException
    {
        init(status, actionId);
    }
}
