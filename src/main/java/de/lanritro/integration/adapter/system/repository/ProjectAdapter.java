/*
 * Creates, lists and deletes projects in the current user's repository, looked up on each call
 * through the RepositoryRegistry with Projects.getUserId(). The configuration bean supplies the
 * project name and type. List builds an XML document of the non-library projects, optionally
 * narrowed to one type, with each project's properties nested under it. Failures set the error
 * status and return an exception document, while Create and Delete return the input unchanged on
 * success.
 */
package de.lanritro.integration.adapter.system.repository;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterIcon;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.annotations.AllowedPropertiesValue;
import de.lanritro.integration.adapter.annotations.AllowedPropertyValue;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.core.BaseAdapter;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.project.repository.Projects;
import de.lanritro.x4.server.project.repository.RepositoryRegistry;
import de.lanritro.x4.server.shared.project.beans.Project;
import de.lanritro.x4.server.shared.project.beans.ProjectProperties;
import de.lanritro.x4.server.shared.project.beans.ProjectType;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * This adapter provides project creation and deletion, as well as listing all projects in a repository.
 *
 */

@AdapterDescription(configurationBeanClass = ProjectAdapter.ProjectAdapterConfiguration.class, displayName = "Projects", description = "Provides management access to X4 Projects in the Repository", category = "X4 Tools", version = "1.0.0")
@AdapterIcon(icon16 = "/de/lanritro/adaptericons/Project-16.png", icon24 = "/de/lanritro/adaptericons/Project-24.png", icon32 = "/de/lanritro/adaptericons/Project-32.png", icon48 = "/de/lanritro/adaptericons/Project-48.png")
@RequiresLicense(violationReaction = Reaction.Log)
public class ProjectAdapter extends BaseAdapter
{
    /**
     * Read on each call; both values are optional, and neither is checked before use.
     */
    public static class ProjectAdapterConfiguration
    {
        /**
         * Used by Create and Delete; List ignores it.
         */
        @AdapterParameter(dataType = AdapterParameterDataType.STRING, description = "name of the projet to create or delete", optional = true)
        private String projectName;

        /**
         * Converted with ProjectType.valueOf, so it has to equal a constant name exactly, such as
         * "ESB"; any other text throws and ends in an error document.
         */
        @AdapterParameter(dataType = AdapterParameterDataType.ARRAY, description = "name of the projet to create or filter for list", optional = true)
        @AllowedPropertiesValue({
                @AllowedPropertyValue(displayName = "BPM Project", value = "BPM"),
                @AllowedPropertyValue(displayName = "ESB Project", value = "ESB"),
                @AllowedPropertyValue(displayName = "Web App Project", value = "WEBAPP"),
                @AllowedPropertyValue(displayName = "Adapter Project", value = "ADAPTER"),
                @AllowedPropertyValue(displayName = "Web Portal Project", value = "PORTAL") })
        private String projectType;

        /**
         * @return the projectName
         */
        public String getProjectName()
        {
            return projectName;
        }

        /**
         * @param projectName the projectName to set
         */
        public void setProjectName(String projectName)
        {
            this.projectName = projectName;
        }

        /**
         * @return the projectType
         */
        public String getProjectType()
        {
            return projectType;
        }

        /**
         * @param projectType the projectType to set
         */
        public void setProjectType(String projectType)
        {
            this.projectType = projectType;
        }
    }

    private ProjectAdapterConfiguration config = new ProjectAdapterConfiguration();
    /**
     * Taken from the singleton when the adapter is constructed; setRepoRegistry can replace it.
     */
    private RepositoryRegistry repoRegistry = RepositoryRegistry.getInstance();

    /**
     * A null or unknown projectType makes valueOf throw before createProject runs, so nothing is
     * created and the error document is returned.
     */
    @AdapterOperation(name = "Create")
    public X4Document doCreate(X4Document input)
    {
        try
        {
            repoRegistry.getRepository(Projects.getUserId()).createProject(config.getProjectName(), ProjectType.valueOf(config.getProjectType()));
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
     * Produces one Project element per kept project, such as name="Orders" type="ESB", under a
     * Projects root. When no project qualifies, the root is empty.
     */
    @AdapterOperation(name = "List")
    public X4Document doList()
    {
        try
        {
            List<Project> projects = repoRegistry.getRepository(Projects.getUserId()).getProjects();

            Document result = DocumentFactory.getInstance().createDocument();
            Element root = DocumentFactory.getInstance().createElement("Projects");
            result.setRootElement(root);
            // Library projects are dropped before the type filter, so they never appear even when
            // their type matches.
            projects.stream().filter(project -> !project.isLibrary()).filter(this::filterProjectType).forEach(project -> addEntry(root, project));

            getStatus().setOk();
            return X4DocumentFactory.createX4Document(result);
        }
        catch (Exception e)
        {
            getStatus().setError();
            return X4DocumentFactory.createX4Document(e);
        }
    }

    /**
     * Deletes by name alone; projectType plays no part here.
     */
    @AdapterOperation(name = "Delete")
    public X4Document doDelete(X4Document input)
    {
        try
        {
            repoRegistry.getRepository(Projects.getUserId()).deleteProject(config.getProjectName());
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
     * Keeps every project when no type is configured; otherwise it compares enum constants by
     * identity. The string is converted again for each project, and an invalid value throws inside
     * the stream, which doList turns into an error document.
     */
    private boolean filterProjectType(Project p)
    {
        if (!Strings.isNullOrEmpty(config.getProjectType()))
        {
            return p.getProjectType() == ProjectType.valueOf(config.getProjectType());
        }
        return true;
    }

    /**
     * A Properties child is added only when the key list is non-empty. Keys whose property
     * Optional is empty are skipped, so Properties can still end up with no Property children.
     */
    private void addEntry(Element root, Project project)
    {
        Element entryElement = DocumentFactory.getInstance().createElement("Project");
        entryElement.addAttribute("name", project.getName());
        entryElement.addAttribute("type", project.getProjectType().name());

        ProjectProperties properties = project.getProjectProperties();
        if (!properties.getKeyList().isEmpty())
        {
            Element propertiesElement = DocumentFactory.getInstance().createElement("Properties");
            for (String key : properties.getKeyList())
            {
                properties.getProperty(key).ifPresent(value -> createPropertyElement(value, key, propertiesElement));
            }
            entryElement.add(propertiesElement);

        }
        root.add(entryElement);
    }

    /**
     * String.valueOf writes any value object as its toString text in the value attribute.
     */
    private void createPropertyElement(Object value, String key, Element propertiesElement)
    {
        Element propertyElement = DocumentFactory.getInstance().createElement("Property");
        propertyElement.addAttribute("key", key);
        propertyElement.addAttribute("value", String.valueOf(value));
        propertiesElement.add(propertyElement);
    }

    @VisibleForTesting
    protected void setRepoRegistry(RepositoryRegistry repoRegistry)
    {
        this.repoRegistry = repoRegistry;
    }

    /**
     * Returns the live instance, so changes made to the returned bean reach later operations.
     */
    @Override
    public Object getConfigurationBean()
    {
        return config;
    }

}
