// Stand-in for the X4 integration server's API: the XML reader the server hands its adapters.
package de.lanritro.integration.util;

import org.dom4j.io.SAXReader;

public final class X4XMLReaderFactory
{
    private X4XMLReaderFactory()
    {
    }

    public static SAXReader createSAXReader()
    {
        return new SAXReader();
    }
}
