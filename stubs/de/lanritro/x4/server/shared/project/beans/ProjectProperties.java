// Stand-in for the X4 integration server's API: a project's further properties.
package de.lanritro.x4.server.shared.project.beans;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ProjectProperties
{
    private final Map<String, String> properties;

    public ProjectProperties(Map<String, String> properties)
    {
        this.properties = properties;
    }

    public List<String> getKeyList()
    {
        return new ArrayList<>(properties.keySet());
    }

    public Optional<String> getProperty(String key)
    {
        return Optional.ofNullable(properties.get(key));
    }
}
