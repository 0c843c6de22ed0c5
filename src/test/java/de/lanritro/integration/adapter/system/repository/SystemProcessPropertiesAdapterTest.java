package de.lanritro.integration.adapter.system.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanritro.integration.server.RunnerTestBase;

import java.util.Map;

import org.junit.jupiter.api.Test;

class SystemProcessPropertiesAdapterTest extends RunnerTestBase
{
    @Test
    void givesEveryProcessOfTheNonLibraryProjectsOfEveryRepository() throws Exception
    {
        write("alice/Demo/flows/order.wrf", "<Workflow lastupdate='2026-11-02' lastupdateby='alice'/>");
        write("alice/Demo/model.bpm", "<Process lastupdate='2026-11-03' lastupdateby='bob'/>");
        // This file has neither a process extension nor a process root, and it is expected to be
        // absent from the output.
        write("alice/Demo/order.xsl", "<not-a-process/>");
        write("alice/Lib/.x4project", "ProjectType=BPM\nLibrary=true\n");
        write("alice/Lib/shared.wrf", "<Workflow lastupdate='2026-01-01' lastupdateby='lib'/>");
        write("bob/Billing/.x4project", "ProjectType=ESB\n");
        write("bob/Billing/invoice.wrf", "<Workflow lastupdate='2026-11-04' lastupdateby='carol'/>");

        // Runner matches the operation name exactly against the AdapterOperation name, apostrophe
        // and spaces included.
        String properties = run(SystemProcessPropertiesAdapter.class, "Get processes' properties", "", Map.of());
        assertTrue(properties.contains("<process path=\"x4db://alice/Demo/flows/order.wrf\"><lastUpdate>2026-11-02</lastUpdate><lastUpdateBy>alice</lastUpdateBy></process>"), properties);
        assertTrue(properties.contains("<process path=\"x4db://alice/Demo/model.bpm\"><lastUpdate>2026-11-03</lastUpdate><lastUpdateBy>bob</lastUpdateBy></process>"), properties);
        assertTrue(properties.contains("<process path=\"x4db://bob/Billing/invoice.wrf\"><lastUpdate>2026-11-04</lastUpdate><lastUpdateBy>carol</lastUpdateBy></process>"), properties);
        assertFalse(properties.contains("Lib") || properties.contains("order.xsl"), properties);
        // Exactly three processes are expected: the two in alice/Demo and the one in bob/Billing.
        // Lib is excluded as a library project.
        assertEquals(3, properties.split("<process ").length - 1, properties);
    }

    @Test
    void aProcessFileThatIsNoXmlIsAnError() throws Exception
    {
        // The .bpm extension makes this file a process, but its content is not XML. The whole call
        // is expected to fail instead of skipping the file.
        write("alice/Demo/broken.bpm", "not xml");

        String properties = run(SystemProcessPropertiesAdapter.class, "Get processes' properties", "", Map.of());
        assertTrue(properties.contains("<Exception>"), properties);
        assertEquals(-1, status.getStatus());
    }
}
