// Stand-in for the X4 integration server's API: makes X4 documents from XML, text, streams and exceptions.
package de.lanritro.integration.util.x4documents;

import de.lanritro.integration.util.dom4j.DOM4jUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;

public final class X4DocumentFactory
{
    private X4DocumentFactory()
    {
    }

    public static X4Document createX4Document(Document document)
    {
        return new X4Document(document.asXML().getBytes(StandardCharsets.UTF_8));
    }

    public static X4Document createX4Document(Exception exception)
    {
        Document document = DocumentFactory.getInstance().createDocument();
        DOM4jUtils.addException(document.addElement("Exception"), exception);
        return createX4Document(document);
    }

    public static X4Document createX4Document(String text, String encoding, String mimeType)
    {
        return new X4Document(text.getBytes(Charset.forName(encoding)));
    }

    public static X4Document createX4Document(InputStream content, String encoding, String mimeType) throws IOException
    {
        try (content)
        {
            return new X4Document(content.readAllBytes());
        }
    }
}
