// Stand-in for the X4 integration server's API: small dom4j helpers.
package de.lanritro.integration.util.dom4j;

import com.google.common.base.Strings;

import java.util.List;

import org.dom4j.Element;
import org.dom4j.QName;

public final class DOM4jUtils
{
    private DOM4jUtils()
    {
    }

    public static void addException(Element element, Exception exception)
    {
        addTextElement(element, "Class", exception.getClass().getName());
        addTextElement(element, "Message", Strings.nullToEmpty(exception.getMessage()));
    }

    public static List<Element> elements(Element element, QName name)
    {
        return element.elements(name);
    }

    public static Element addTextElement(Element parent, String name, String text)
    {
        Element element = parent.addElement(name);
        element.setText(text);
        return element;
    }
}
