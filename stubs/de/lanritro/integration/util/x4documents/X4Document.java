// Stand-in for the X4 integration server's API: the document a process step hands an adapter and takes back.
package de.lanritro.integration.util.x4documents;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class X4Document
{
    private final byte[] content;

    X4Document(byte[] content)
    {
        this.content = content;
    }

    public InputStream getAsInputStream()
    {
        return new ByteArrayInputStream(content);
    }
}
