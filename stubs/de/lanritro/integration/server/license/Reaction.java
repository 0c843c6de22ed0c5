// Stand-in for the X4 integration server's API: what the server does when a licence is missing.
package de.lanritro.integration.server.license;

public enum Reaction
{
    Log
}
