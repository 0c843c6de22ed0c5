/*
 * Checks the listing operations of RepositoryAdapter by running them through RunnerTestBase
 * against a temporary repository. Each test starts with alice/Demo/.x4project from the base class,
 * plus notes.txt and xsl/t.xsl from makeFiles. Listings come back as XML text. The tests either
 * search that text for exact element strings or parse it with dom4j and compare the sorted name
 * attributes of the root's children. They cover a shallow List, flat and nested deep lists with
 * and without StartPath, content discovery for typed files, and a StartPath that leaves the
 * repository.
 */
package de.lanritro.integration.adapter.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanritro.integration.server.RunnerTestBase;

import java.util.Map;
import java.util.stream.Collectors;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RepositoryAdapterTest extends RunnerTestBase
{
    @BeforeEach
    void makeFiles() throws Exception
    {
        write("alice/Demo/notes.txt", "hello");
        write("alice/Demo/xsl/t.xsl", "<x/>");
    }

    /**
     * The input document is always empty. Parsing throws if an operation hands back text that is
     * not well-formed XML, so every caller expects an XML answer even on error.
     */
    private Element list(String operation, Map<String, String> parameters) throws Exception
    {
        return DocumentHelper.parseText(run(RepositoryAdapter.class, operation, "", parameters)).getRootElement();
    }

    @Test
    void listsTheEntriesOfAFolderOrTheOneFileItNames() throws Exception
    {
        String listing = run(RepositoryAdapter.class, "List", "", Map.of("StartPath", "alice/Demo"));
        String demo = repository.resolve("alice/Demo").toString();
        // The fullpath attribute is expected to hold the absolute path of the folder on disk, not
        // of the file. The path attribute is relative to the repository and starts with a slash.
        assertTrue(listing.contains("<File name=\"notes.txt\" path=\"/alice/Demo\" fullpath=\"" + demo + "\"/>"), listing);
        assertTrue(listing.contains("<Directory name=\"xsl\" path=\"/alice/Demo\""), listing);
        // t.xsl lies one level down inside xsl, so its absence shows that List does not descend
        // into subfolders.
        assertFalse(listing.contains("t.xsl"), listing);

        // A StartPath that names a file rather than a folder gives a root with exactly one child,
        // that file's element.
        Element file = list("List", Map.of("StartPath", "alice/Demo/notes.txt"));
        assertEquals(1, file.elements().size());
        assertEquals("notes.txt", file.element("File").attributeValue("name"));
    }

    @Test
    void deepListFlatListsEverythingBelowInOneList() throws Exception
    {
        Element flat = list("DeepListFlat", Map.of("StartPath", "alice"));
        // Sorting uses String order, so a dot sorts before upper case and upper case before lower
        // case. The name alice in the expected list shows that the start folder itself is listed,
        // together with everything beneath it, all as direct children of the root.
        assertEquals(".x4project, Demo, alice, notes.txt, t.xsl, xsl", names(flat));

        Element fromRoot = list("DeepListFlatFromRoot", Map.of());
        // The two name lists match only because alice is the sole top-level folder in the
        // repository.
        assertEquals(names(flat), names(fromRoot));
    }

    @Test
    void deepListNestedPutsFilesInsideTheirDirectories() throws Exception
    {
        // With StartPath on xsl, the first Directory under the root is xsl itself, and t.xsl is
        // inside it.
        Element nested = list("DeepListNested", Map.of("StartPath", "alice/Demo/xsl"));
        assertEquals("t.xsl", nested.element("Directory").element("File").attributeValue("name"));

        Element fromRoot = list("DeepListNestedFromRoot", Map.of());
        // The chain goes root, alice, Demo, then the first Directory under Demo. That is xsl,
        // because Demo has no other subfolder.
        Element xsl = fromRoot.element("Directory").element("Directory").elements("Directory").get(0);
        assertEquals("t.xsl", xsl.element("File").attributeValue("name"));
    }

    @Test
    void withoutStartPathTheListsStartAtTheRepositoryRoot() throws Exception
    {
        // With no StartPath, List shows only the top level of the repository, which here holds
        // just alice.
        assertEquals("alice", names(list("List", Map.of())));
        assertEquals(names(list("DeepListFlatFromRoot", Map.of())), names(list("DeepListFlat", Map.of())));
        String nestedFromRoot = run(RepositoryAdapter.class, "DeepListNestedFromRoot", "", Map.of());
        // The outputs are compared as whole texts, so an empty StartPath must give exactly the
        // same listing as the FromRoot operation.
        assertEquals(nestedFromRoot, run(RepositoryAdapter.class, "DeepListNested", "", Map.of("StartPath", "")));
    }

    @Test
    void discoverContentSaysWhatEachFileHolds() throws Exception
    {
        // Each file written here has a root element that the listing is expected to map to one
        // typed child element inside its File element.
        write("alice/Demo/t.xsl", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                + "<xsl:import href='a.xsl'/><xsl:include href='b.xsl'/><xsl:param name='p'/></xsl:stylesheet>");
        write("alice/Demo/s.xsd", "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:s'><xs:element name='Order'/></xs:schema>");
        write("alice/Demo/f.xml", "<FunctionAdapter code='F1'/>");
        write("alice/Demo/w.wrf", "<Workflow in_service='true' lastupdate='2026-01-01'><validation valid='true'/></Workflow>");
        write("alice/Demo/r.xml", "<Route type='FTP'/>");
        write("alice/Demo/d.xml", "<ConnectionData description='J2EE'/>");
        write("alice/Demo/a.xml", "<Descriptor Name='CSV' RecordOrder='fixed'/>");
        write("alice/Demo/o.xml", "<Order xmlns='urn:o'/>");

        // DiscoverContent arrives as text. Runner converts it with Boolean.parseBoolean only when
        // the matching bean field is a boolean.
        String listing = run(RepositoryAdapter.class, "List", "", Map.of("StartPath", "alice/Demo", "DiscoverContent", "true"));
        assertTrue(listing.contains("<XSL-T><Import>a.xsl</Import><Include>b.xsl</Include><Parameter>p</Parameter></XSL-T>"), listing);
        assertTrue(listing.contains("<XSD-Schema targetNamespace=\"urn:s\"><Element>Order</Element></XSD-Schema>"), listing);
        assertTrue(listing.contains("<FunctionAdapter code=\"F1\"/>"), listing);
        // The lastupdate attribute comes back as lastUpdate, and the valid attribute of the
        // validation child is lifted onto the same Workflow element.
        assertTrue(listing.contains("<Workflow in_service=\"true\" lastUpdate=\"2026-01-01\" valid=\"true\"/>"), listing);
        assertTrue(listing.contains("<TransferAdapter type=\"FTP\"/>"), listing);
        // A ConnectionData root with description J2EE is expected to show as a DatabaseAdapter of
        // type Datasource.
        assertTrue(listing.contains("<DatabaseAdapter type=\"Datasource\"/>"), listing);
        assertTrue(listing.contains("<AsciiDescriptor name=\"CSV\" order=\"fixed\"/>"), listing);
        // An XML file of no known kind has its root element copied, namespace included, inside an
        // XML element.
        assertTrue(listing.contains("<XML><Order xmlns=\"urn:o\"/></XML>"), listing);
        // A file that is not XML gets an empty Non-XML child instead of a self-closing File
        // element.
        assertTrue(listing.contains("<File name=\"notes.txt\" path=\"/alice/Demo\" fullpath=\"" + repository.resolve("alice/Demo") + "\"><Non-XML/></File>"), listing);
    }

    @Test
    void aStartPathOutsideTheRepositoryIsAnError() throws Exception
    {
        // The adapter answers with an Exception document rather than throwing, so list can still
        // parse the result.
        Element outside = list("List", Map.of("StartPath", "../elsewhere"));
        assertEquals("java.io.IOException", outside.element("Exception").elementText("Class"));
        // Status starts at 1, so -1 here proves that the adapter set the error itself.
        assertEquals(-1, status.getStatus());
    }

    /**
     * Gives the name attribute of each direct child of root, sorted and joined with a comma and a
     * space. A child without a name attribute would give null, and sorted would then throw.
     */
    private static String names(Element root)
    {
        return root.elements().stream().map(e -> e.attributeValue("name")).sorted().collect(Collectors.joining(", "));
    }
}
