/*
 * Builds an XML report of the last-update time and author of each process file found in writable
 * repositories. The operation takes the registry's repository names, drops read-only repositories,
 * expands each remaining one into its non-library projects and then into their process-type paths.
 * It then parses each process document and copies two root attributes into a "Properties" result
 * document. The three private helpers only feed that stream pipeline.
 */
package de.lanritro.integration.adapter.system.repository;

import de.lanritro.integration.adapter.SystemAdapter;
import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.core.BaseAdapter;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.project.repository.AbstractReadOnlyRepository;
import de.lanritro.x4.server.project.repository.RepositoryRegistry;
import de.lanritro.x4.server.shared.project.beans.Project;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.io.InputStream;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * This is special system adapter to get processes' properties (last update, updated by).
 *
 */

@SystemAdapter
@AdapterDescription(displayName = "System Process Properties", description = "Provides processes' properties for dasboard", category = "X4 Tools", version = "1.0.0")
@RequiresLicense(violationReaction = Reaction.Log)
public class SystemProcessPropertiesAdapter extends BaseAdapter
{
    /**
     * The input document is ignored; the result depends only on what the repository registry
     * holds.
     */
    @AdapterOperation(name = "Get processes' properties")
    public X4Document doGetProcessesProperties(X4Document input)
    {
        RepositoryRegistry registry = RepositoryRegistry.getInstance();
        Set<String> repos = registry.getRepositoryNames();

        // Each process found adds one child element under this root, so an empty pipeline yields
        // an empty Properties document.
        Document result = DocumentFactory.getInstance().createDocument();
        Element root = DocumentFactory.getInstance().createElement("Properties");
        result.setRootElement(root);

        // get all processes
        List<RepositoryPath> paths = repos.stream()
        .filter(this::repositoryFilter)
        .flatMap(this::nonLibraryProjectsOfRepository)
        .flatMap(this::getProcessesOfProject)
        .collect(Collectors.toList());

        //get props
        for (RepositoryPath processPath : paths)
        {
            // The repository is looked up from each path's own repository name, so paths from
            // different repositories resolve correctly; try-with-resources closes the stream even
            // when parsing throws.
            try (InputStream inputStream = RepositoryRegistry.getInstance().getRepository(processPath.getRepository()).read(processPath))
            {
                SAXReader reader = new SAXReader();
                // External entities and external DTD loading are switched off, so parsing uses
                // only the stored file's content.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                Document process = reader.read(inputStream);
                // A missing attribute becomes an empty string, so every process element still gets
                // both child elements, possibly with empty text.
                String lastUpdate = process.getRootElement().attributeValue("lastupdate", "");
                String lastUpdateBy = process.getRootElement().attributeValue("lastupdateby", "");

                Element processElement = root.addElement("process");
                processElement.addAttribute("path", processPath.toX4dbUrl().toString());
                processElement.addElement("lastUpdate").setText(lastUpdate);
                processElement.addElement("lastUpdateBy").setText(lastUpdateBy);
            }
            catch (Exception exception)
            {
                // One unreadable or unparsable process aborts the loop: the status is set to error
                // and an exception document replaces everything collected so far.
                getStatus().setError();
                return X4DocumentFactory.createX4Document(exception);
            }
        }
        return X4DocumentFactory.createX4Document(result);
    }

    private boolean repositoryFilter(String repository)
    {
        // exclude read-only repositories
        return !(RepositoryRegistry.getInstance().getRepository(repository) instanceof AbstractReadOnlyRepository);
    }

    private Stream<RepositoryPath> getProcessesOfProject(Project project)
    {
        // The listing also contains empty directories, but the file-type filter keeps only process
        // paths.
        return project.getAllFilesAndEmptyDirectories().stream().filter(path -> path.getFileType().isProcess());
    }

    private Stream<Project> nonLibraryProjectsOfRepository(String repository)
    {
        return RepositoryRegistry.getInstance().getRepository(repository).getProjects().stream().filter(p -> !p.isLibrary());
    }
}
