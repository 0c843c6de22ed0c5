// Stand-in for the X4 integration server's API: file name filters with * and ? wildcards.
package de.lanritro.x4.server.shared.adapters;

import com.google.common.base.Strings;

import java.util.regex.Pattern;

public class WildCardFilter
{
    public boolean isIncludedInFilter(String name, String filter)
    {
        if (Strings.isNullOrEmpty(filter))
            return true;
        StringBuilder regex = new StringBuilder();
        for (char c : filter.toCharArray())
            regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        return name.matches(regex.toString());
    }
}
