// Stand-in for the X4 integration server's API: an adapter's checked failure.
package de.lanritro.integration.adapter.core;

public class AdapterException extends Exception
{
    private static final long serialVersionUID = 1L;
}
