/*
 * Runs file and folder operations on the current project's content, each taking its paths from the
 * configuration bean rather than from the input document. Each operation turns a configured path
 * into a ProjectPath through createProjectPathFromConfig and then calls the ProjectExplorer from
 * the base adapter. That method reuses an existing project entry when one matches and otherwise
 * builds a new path. Any exception sets the error status and is returned as an error document
 * instead of being thrown. ReadFile and ListDirectory return new documents, while the other
 * operations hand back the input on success.
 */
package de.lanritro.integration.adapter.system.repository;

import com.google.common.base.Strings;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterIcon;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.core.BaseAdapter;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.project.ProjectExplorer;
import de.lanritro.x4.server.project.ProjectPath;
import de.lanritro.x4.server.shared.adapters.WildCardFilter;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * Every operation reads the paths it needs from the config field at call time, so the same adapter
 * instance acts on whatever the bean holds at that moment.
 */
@AdapterDescription(configurationBeanClass = ProjectAccessAdapter.ProjectAccessConfiguration.class, displayName = "Project Access", description = "Provides read/write access to X4 Projects in the Repository", category = "X4 Tools", version = "1.1.0")
@AdapterIcon(icon16 = "/de/lanritro/adaptericons/ProjectAccess-16.png", icon24 = "/de/lanritro/adaptericons/ProjectAccess-24.png", icon32= "/de/lanritro/adaptericons/ProjectAccess-32.png", icon48="/de/lanritro/adaptericons/ProjectAccess-48.png")
@RequiresLicense(violationReaction = Reaction.Log)
public class ProjectAccessAdapter extends BaseAdapter
{
    /**
     * Holds the values the operations read on each call. Every parameter is optional, so any field
     * may be null, and only Move and Copy reject an empty path before using it.
     */
    public static class ProjectAccessConfiguration
    {
        /**
         * Source item for every operation; it is matched case-insensitively against existing
         * project content.
         */
        @AdapterParameter(dataType = AdapterParameterDataType.STRING, description="path of the item to access", optional = true)
        private String path;

        /**
         * Destination used only by Move and Copy.
         */
        @AdapterParameter(dataType = AdapterParameterDataType.STRING, description="path of the target item", optional = true)
        private String targetPath;

        /**
         * Compared with each child's file name in addEntry, so it affects only ListDirectory
         * output.
         */
        @AdapterParameter(dataType = AdapterParameterDataType.STRING, displayName = "nameFilter", description="Filter for the Operation 'List Directories' that applies to file names", optional = true)
        private String nameFilter;

        /**
         * @return the path
         */
        public String getPath()
        {
            return path;
        }

        /**
         * @param path the path to set
         */
        public void setPath(String path)
        {
            this.path = path;
        }

        /**
         * @return the targetPath
         */
        public String getTargetPath()
        {
            return targetPath;
        }

        /**
         * @param targetPath the targetPath to set
         */
        public void setTargetPath(String targetPath)
        {
            this.targetPath = targetPath;
        }

        /**
         * @return the nameFilter
         */
        public String getNameFilter()
        {
            return nameFilter;
        }

        /**
         * @param nameFilter the nameFilter to set
         */
        public void setNameFilter(String nameFilter)
        {
            this.nameFilter = nameFilter;
        }


    }

    /**
     * Operations read its fields directly, so replacing it through setConfigurationBean changes
     * the paths used by all later calls.
     */
    private ProjectAccessConfiguration config = new ProjectAccessConfiguration();
    private WildCardFilter filter = new WildCardFilter();

    /**
     * An unmatched path is resolved as a file. On success the status is not set here, so only the
     * failure path changes it.
     */
    @AdapterOperation(name = "ReadFile")
    public X4Document doRead()
    {
        try
        {
            return X4DocumentFactory.createX4Document(getProjectExplorer().read(createProjectPathFromConfig(config.path, false)), null, null);
        }
        catch (Exception e)
        {
            getStatus().setError();
            return X4DocumentFactory.createX4Document(e);
        }
    }

    /**
     * Streams the input document's content to the resolved item, building a file path when nothing
     * matches, and returns the unchanged input on success.
     */
    @AdapterOperation(name = "WriteFile")
    public X4Document doWrite(X4Document input)
    {
        try
        {
            getProjectExplorer().write(createProjectPathFromConfig(config.path, false), input.getAsInputStream());
            getStatus().setOk();
            return input;
        }
        catch (Exception e)
        {
            getStatus().setError();
            return X4DocumentFactory.createX4Document(e);
        }
    }

    /**
     * Same flow as WriteFile but calls append with the input content.
     */
    @AdapterOperation(name = "AppendFile")
    public X4Document doAppend(X4Document input)
    {
        try
        {
            getProjectExplorer().append(createProjectPathFromConfig(config.path, false), input.getAsInputStream());
            getStatus().setOk();
            return input;
        }
        catch (Exception e)
        {
            getStatus().setError();
            return X4DocumentFactory.createX4Document(e);
        }
    }

    /**
     * The result is reported only through the status: setOk when the item exists and status 0 when
     * it does not. The returned document is the input unless the check throws.
     */
    @AdapterOperation(name = "Exists")
    public X4Document doExists(X4Document input)
    {
        try
        {
            if (getProjectExplorer().exists(createProjectPathFromConfig(config.path, false)))
                getStatus().setOk();
            else
                getStatus().setStatus(0);
            
            return input;
        }
        catch (Exception e)
        {
            getStatus().setError();
            return X4DocumentFactory.createX4Document(e);
        }
    }

    /**
     * Fallback true builds an unmatched path as a directory before create is called; an existing
     * match keeps its own directory flag.
     */
    @AdapterOperation(name = "CreateDirectory")
    public X4Document doCreateFolder(X4Document input)
    {
        try
        {
            getProjectExplorer().create(createProjectPathFromConfig(config.path, true));
            getStatus().setOk();
            return input;
        }
        catch (Exception e)
        {
            getStatus().setError();
            return X4DocumentFactory.createX4Document(e);
        }
    }

    @AdapterOperation(name = "Delete")
    public X4Document doDelete(X4Document input)
    {
        try
        {
            getProjectExplorer().delete(createProjectPathFromConfig(config.path, false));
            getStatus().setOk();
            return input;
        }
        catch (Exception e)
        {
            getStatus().setError();
            return X4DocumentFactory.createX4Document(e);
        }
    }

    /**
     * An unmatched path is resolved as a directory. Each child that passes the name filter becomes
     * one Entry, for example a child data.xml yields name="data.xml" and isDirectory="false". An
     * empty folder yields a bare Entries root.
     */
    @AdapterOperation(name = "ListDirectory")
    public X4Document doList()
    {
        try
        {
            List<ProjectPath> pathsInFolder = getProjectExplorer().getFolderContent(createProjectPathFromConfig(config.path, true));

            Document result = DocumentFactory.getInstance().createDocument();

            Element root = DocumentFactory.getInstance().createElement("Entries");
            result.setRootElement(root);

            pathsInFolder.forEach(entry -> addEntry(root, entry));

            getStatus().setOk();

            return X4DocumentFactory.createX4Document(result);
        }
        catch (Exception e)
        {
            getStatus().setError();
            return X4DocumentFactory.createX4Document(e);
        }
    }

    @AdapterOperation(name = "Move")
    public X4Document doMove(X4Document input)
    {
        try
        {
            // Empty source or target ends here with a plain-text message and error status, before
            // any explorer call.
            if (Strings.isNullOrEmpty(config.path))
            {
                getStatus().setError();
                return X4DocumentFactory.createX4Document("path in adapter config is empty", StandardCharsets.UTF_8.name(), "text/plain");
            }
            if (Strings.isNullOrEmpty(config.targetPath))
            {
                getStatus().setError();
                return X4DocumentFactory.createX4Document("target in adapter config is empty", StandardCharsets.UTF_8.name(), "text/plain");
            }

            // Resolved with a directory fallback only to test existence. Its isDirectory flag then
            // decides how both the source and target are resolved below.
            ProjectPath sourcePath = createProjectPathFromConfig(config.path, true);
            if (!getProjectExplorer().exists(sourcePath))
            {
                getStatus().setError();
                return X4DocumentFactory.createX4Document("source path does not exist.", StandardCharsets.UTF_8.name(), "text/plain");
            }

            // An unmatched target inherits the source's directory flag, so moving a folder to a
            // new name builds a directory path.
            getProjectExplorer().move(createProjectPathFromConfig(config.path, sourcePath.isDirectory()), createProjectPathFromConfig(config.targetPath, sourcePath.isDirectory()));
            getStatus().setOk();
            return input;
        }
        catch (Exception e)
        {
            getStatus().setError();
            return X4DocumentFactory.createX4Document(e);
        }
    }

    @AdapterOperation(name = "Copy")
    public X4Document doCopy(X4Document input)
    {
        try
        {
            if (Strings.isNullOrEmpty(config.path))
            {
                getStatus().setError();
                return X4DocumentFactory.createX4Document("path in adapter config is empty", StandardCharsets.UTF_8.name(), "text/plain");
            }
            if (Strings.isNullOrEmpty(config.targetPath))
            {
                getStatus().setError();
                return X4DocumentFactory.createX4Document("target in adapter config is empty", StandardCharsets.UTF_8.name(), "text/plain");
            }

            ProjectPath sourcePath = createProjectPathFromConfig(config.path, true);
            if (!getProjectExplorer().exists(sourcePath))
            {
                getStatus().setError();
                return X4DocumentFactory.createX4Document("source path does not exist.", StandardCharsets.UTF_8.name(), "text/plain");
            }

            // Unlike Move, the already resolved source is passed on as is; only the target is
            // resolved again, using the source's directory flag.
            getProjectExplorer().copy(sourcePath, createProjectPathFromConfig(config.targetPath, sourcePath.isDirectory()));
            getStatus().setOk();
            return input;
        }
        catch (Exception e)
        {
            getStatus().setError();
            return X4DocumentFactory.createX4Document(e);
        }
    }

    /**
     * Returns the live instance, so changes made to the returned bean affect later operations.
     */
    @Override
    public ProjectAccessConfiguration getConfigurationBean()
    {
        return config;
    }

    public void setConfigurationBean(ProjectAccessConfiguration config)
    {
        this.config = config;
    }

    @Override
    public Status getStatus()
    {
        return super.getStatus();
    }

    @Override
    public ProjectExplorer getProjectExplorer()
    {
        return super.getProjectExplorer();
    }

    /**
     * Adds an Entry only when WildCardFilter accepts the file name against nameFilter. The path
     * attribute holds the entry's project-path string, and isDirectory is written as "true" or
     * "false".
     */
    private void addEntry(Element root, ProjectPath entry)
    {
        if (filter.isIncludedInFilter(entry.getFileName(), config.getNameFilter()))
        {
            Element entryElement = DocumentFactory.getInstance().createElement("Entry");
            entryElement.addAttribute("path", entry.toProjectPath());
            entryElement.addAttribute("name", entry.getFileName());
            entryElement.addAttribute("isDirectory", Boolean.toString(entry.isDirectory()));
            root.add(entryElement);
        }
    }

    /**
     * Scans all project content for an entry whose project-path string equals configPath ignoring
     * case. For example, "Data/In.xml" reuses an existing "data/in.xml" entry with its own
     * directory flag. A new ProjectPath with fallbackDirectory is built only when nothing matches,
     * and a null configPath never matches. If several entries match, findAny may return any of
     * them.
     */
    private ProjectPath createProjectPathFromConfig(String configPath, boolean fallbackDirectory)
    {
        Optional<ProjectPath> match = getProjectExplorer().getProjectContent().stream().filter(e-> e.toProjectPath().equalsIgnoreCase(configPath)).findAny();
        return match.orElseGet(() -> new ProjectPath(fallbackDirectory, configPath));
    }

}
