// Stand-in for the X4 integration server's API: keeps what init hands an adapter.
package de.lanritro.integration.adapter.core;

import de.lanritro.x4.server.project.ProjectExplorer;

public abstract class BaseAdapter implements Adapter
{
    private Status status;
    private ProjectExplorer projectExplorer;

    @Override
    public void init(Status status, long actionId, ProjectExplorer projectExplorer) throws AdapterException
    {
        this.status = status;
        this.projectExplorer = projectExplorer;
    }

    protected Status getStatus()
    {
        return status;
    }

    protected ProjectExplorer getProjectExplorer()
    {
        return projectExplorer;
    }

    @Override
    public void cleanup() throws AdapterException
    {
    }

    @Override
    public Object getConfigurationBean()
    {
        return null;
    }
}
