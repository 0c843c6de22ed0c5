/*
 * Exercises ProjectAccessAdapter's file operations, whose path and targetPath parameters are
 * relative to the current project alice/Demo set up by RunnerTestBase. makeFiles puts three files
 * into docs: one text file and two XML files whose names differ in length, for the name filter
 * test. Results are checked through the returned text, directly on disk through read and Files,
 * and through the status of the latest call.
 */
package de.lanritro.integration.adapter.system.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanritro.integration.server.RunnerTestBase;

import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProjectAccessAdapterTest extends RunnerTestBase
{
    @BeforeEach
    void makeFiles() throws Exception
    {
        write("alice/Demo/docs/Notes.txt", "hello");
        write("alice/Demo/docs/a12.xml", "<a/>");
        write("alice/Demo/docs/ab.xml", "<b/>");
    }

    /**
     * Fixes the adapter class so that each test names only the operation, the input text and the
     * parameters.
     */
    private String run(String operation, String input, Map<String, String> parameters) throws Exception
    {
        return run(ProjectAccessAdapter.class, operation, input, parameters);
    }

    @Test
    void readFileGivesTheContentWhateverTheCaseOfThePath() throws Exception
    {
        assertEquals("hello", run("ReadFile", "", Map.of("path", "docs/Notes.txt")));
        // Upper case in both the folder and the file name still finds docs/Notes.txt, so the
        // lookup is expected to ignore case even on a case-sensitive file system.
        assertEquals("hello", run("ReadFile", "", Map.of("path", "DOCS/notes.TXT")));
        // Status begins at 1 for each run, so this shows only that the second call set no error.
        assertEquals(1, status.getStatus());
    }

    @Test
    void writeFileAndAppendFileGiveTheInputBack() throws Exception
    {
        assertEquals("<order/>", run("WriteFile", "<order/>", Map.of("path", "docs/order.xml")));
        assertEquals("<more/>", run("AppendFile", "<more/>", Map.of("path", "docs/order.xml")));
        // AppendFile adds its input after the existing content with no separator between them.
        assertEquals("<order/><more/>", read("alice/Demo/docs/order.xml"));

        // A second WriteFile replaces the content instead of appending to it.
        run("WriteFile", "<new/>", Map.of("path", "docs/order.xml"));
        assertEquals("<new/>", read("alice/Demo/docs/order.xml"));
    }

    @Test
    void existsSetsOneOrZero() throws Exception
    {
        // Exists reports its answer only through the status, 1 when found and 0 when missing. The
        // output is not checked.
        run("Exists", "", Map.of("path", "docs/Notes.txt"));
        assertEquals(1, status.getStatus());
        run("Exists", "", Map.of("path", "docs/missing.txt"));
        assertEquals(0, status.getStatus());
    }

    @Test
    void createDirectoryThenDeleteItWithItsContent() throws Exception
    {
        // Neither out nor 2026 exists yet, so CreateDirectory must make missing parent folders as
        // well.
        run("CreateDirectory", "", Map.of("path", "out/2026"));
        assertTrue(Files.isDirectory(repository.resolve("alice/Demo/out/2026")));

        // docs still holds its three files, so Delete must remove a folder that is not empty.
        run("Delete", "", Map.of("path", "docs"));
        assertFalse(Files.exists(repository.resolve("alice/Demo/docs")));
        assertEquals(1, status.getStatus());
    }

    @Test
    void listDirectoryGivesTheEntriesTheFilterTakes() throws Exception
    {
        // With no path, only the top level of the project is listed: docs appears, but its files
        // do not.
        String root = run("ListDirectory", "", Map.of());
        assertTrue(root.contains("<Entry path=\"docs\" name=\"docs\" isDirectory=\"true\"/>"), root);
        assertFalse(root.contains("Notes.txt"), root);

        String docs = run("ListDirectory", "", Map.of("path", "docs"));
        assertTrue(docs.contains("<Entry path=\"docs/Notes.txt\" name=\"Notes.txt\" isDirectory=\"false\"/>"), docs);
        // Splitting on the Entry tag gives one more piece than there are entries, so the result is
        // the three files in docs.
        assertEquals(3, docs.split("<Entry ").length - 1, docs);

        // Only ab.xml is expected. a12.xml has two characters between the a and the dot, so the
        // question mark must stand for exactly one character.
        String filtered = run("ListDirectory", "", Map.of("path", "docs", "nameFilter", "a?.*"));
        assertTrue(filtered.contains("name=\"ab.xml\""), filtered);
        assertFalse(filtered.contains("a12.xml") || filtered.contains("Notes.txt"), filtered);
    }

    @Test
    void moveAndCopyAFileAndAFolder() throws Exception
    {
        run("Move", "", Map.of("path", "docs/a12.xml", "targetPath", "docs/moved.xml"));
        assertEquals("<a/>", read("alice/Demo/docs/moved.xml"));
        assertFalse(Files.exists(repository.resolve("alice/Demo/docs/a12.xml")));

        // Copying a folder copies its content and leaves the source in place. By now docs holds
        // moved.xml instead of a12.xml.
        run("Copy", "", Map.of("path", "docs", "targetPath", "backup"));
        assertEquals("hello", read("alice/Demo/backup/Notes.txt"));
        assertEquals("hello", read("alice/Demo/docs/Notes.txt"));

        run("Move", "", Map.of("path", "backup", "targetPath", "archive"));
        // moved.xml reached backup through the earlier Copy, and now reaches archive through a
        // Move of the whole folder.
        assertEquals("<a/>", read("alice/Demo/archive/moved.xml"));
        assertFalse(Files.exists(repository.resolve("alice/Demo/backup")));
        assertEquals(1, status.getStatus());
    }

    @Test
    void moveAndCopyRefuseAnEmptyPathOrTargetOrAMissingSource() throws Exception
    {
        for (String operation : new String[] {"Move", "Copy"})
        {
            // Validation errors come back as plain message text in the output, not as an Exception
            // document.
            assertEquals("path in adapter config is empty", run(operation, "", Map.of("targetPath", "x")));
            assertEquals(-1, status.getStatus());
            // An empty targetPath counts the same as a missing one.
            assertEquals("target in adapter config is empty", run(operation, "", Map.of("path", "docs", "targetPath", "")));
            assertEquals(-1, status.getStatus());
            assertEquals("source path does not exist.", run(operation, "", Map.of("path", "nothing", "targetPath", "x")));
            assertEquals(-1, status.getStatus());
        }
    }
}
