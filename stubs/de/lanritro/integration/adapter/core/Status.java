// Stand-in for the X4 integration server's API: the status an operation hands back (1 OK, -1 error).
package de.lanritro.integration.adapter.core;

public class Status
{
    private int status = 1;

    public void setOk()
    {
        status = 1;
    }

    public void setError()
    {
        status = -1;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public int getStatus()
    {
        return status;
    }
}
