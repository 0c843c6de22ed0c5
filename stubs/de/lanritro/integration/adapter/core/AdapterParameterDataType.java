// Stand-in for the X4 integration server's API: the kinds of value a parameter takes.
package de.lanritro.integration.adapter.core;

public enum AdapterParameterDataType
{
    STRING, BOOLEAN, ARRAY
}
