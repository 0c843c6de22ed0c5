// Stand-in for the X4 integration server's API: the server's settings, read from Java system properties.
package de.lanritro.integration.util.config;

public final class X4ConfigFactory
{
    private static final X4ConfigFactory INSTANCE = new X4ConfigFactory();

    private X4ConfigFactory()
    {
    }

    public static X4ConfigFactory get()
    {
        return INSTANCE;
    }

    public String getValue(String key)
    {
        return System.getProperty(key);
    }
}
