/*
 * Exposes repository project operations (read, write, exists, create folder, delete, list, move,
 * copy) by delegating each one to a wrapped ProjectAccessAdapter after installing a no-op project
 * validator through Projects. The configuration extends the wrapped adapter's configuration with
 * an optional source project and target project. init resolves these names to project explorers
 * for the current user through GlobalAccess, so the configuration must be filled before init runs.
 * Move and copy go through the wrapped adapter unless a target project is set. In that case they
 * call the user's repository directly, with source and target paths resolved from the
 * configuration.
 */
package de.lanritro.integration.adapter.system.repository;

import com.google.common.base.Strings;

import de.lanritro.integration.adapter.SystemAdapter;
import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.project.ProjectExplorer;
import de.lanritro.x4.server.project.ProjectPath;
import de.lanritro.x4.server.project.repository.GlobalAccess;
import de.lanritro.x4.server.project.repository.Projects;
import de.lanritro.x4.server.project.repository.RepositoryRegistry;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;
import de.lanritro.x4.server.shared.project.validation.NoopProjectValidator;
import de.lanritro.x4.server.shared.project.validation.ProjectValidator;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;

@AdapterDescription(
    category = "X4 Tools",
    configurationBeanClass = SystemProjectAccessAdapter.SystemAccessConfiguration.class,
    description = "Provides read/write access to X4 Projects in the Repository",
    displayName = "System Project Access",
    version = "1.1.0")
@RequiresLicense(violationReaction = Reaction.Log)
@SystemAdapter(
)
public class SystemProjectAccessAdapter implements Adapter
{
  /**
   * Performs every operation except cross-project move and copy, and its status object reports the
   * outcome of all operations, including the direct repository calls.
   */
  private ProjectAccessAdapter wrappedAdapter= new ProjectAccessAdapter();
  private SystemAccessConfiguration config= new SystemAccessConfiguration();
  /**
   * Passed to Projects.setValidator at the start of every operation, including the cross-project
   * branch in copyOrMove.
   */
  private ProjectValidator noopValidator= NoopProjectValidator.INSTANCE;
  /**
   * Stays null unless init found a non-empty target project; null makes copyOrMove use the wrapped
   * adapter.
   */
  private ProjectExplorer targetProjectExplorer;

  @AdapterOperation(name = "Read")
  public X4Document doRead(X4Document input)
  {
    Projects.setValidator(noopValidator);
    // The input document is not passed on, so the wrapped adapter reads solely from its
    // configuration; doList behaves the same way.
    return wrappedAdapter.doRead();
  }

  @AdapterOperation(name = "Write")
  public X4Document doWrite(X4Document input)
  {
    Projects.setValidator(noopValidator);
    return wrappedAdapter.doWrite(input);
  }

  @AdapterOperation(name = "Exists")
  public X4Document doExists(X4Document input)
  {
    Projects.setValidator(noopValidator);
    return wrappedAdapter.doExists(input);
  }

  @AdapterOperation(name = "CreateFolder")
  public X4Document doCreateFolder(X4Document input)
  {
    Projects.setValidator(noopValidator);
    return wrappedAdapter.doCreateFolder(input);
  }

  @AdapterOperation(name = "Delete")
  public X4Document doDelete(X4Document input)
  {
    Projects.setValidator(noopValidator);
    return wrappedAdapter.doDelete(input);
  }

  @AdapterOperation(name = "List")
  public X4Document doList(X4Document input)
  {
    Projects.setValidator(noopValidator);
    return wrappedAdapter.doList();
  }

  @AdapterOperation(name = "Move")
  public X4Document doMove(X4Document input)
  {
    // The repository is looked up inside the lambda, so the lookup happens only if the
    // cross-project branch actually runs.
    return copyOrMove(wrappedAdapter::doMove, (source, target)->RepositoryRegistry.getInstance().getRepository(Projects.getUserId()).move(source, target, false), input);
  }

  @AdapterOperation(name = "Copy")
  public X4Document doCopy(X4Document input)
  {
    // A bound method reference evaluates its receiver immediately, so the repository lookup
    // happens on every doCopy call, even when the wrapped adapter handles the copy.
    return copyOrMove(wrappedAdapter::doCopy, RepositoryRegistry.getInstance().getRepository(Projects.getUserId())::copy, input);
  }

  @Override
  public Object getConfigurationBean()
  {
    // Hands this same config object to the wrapped adapter on every call, so both adapters read
    // the path settings from one object.
    wrappedAdapter.setConfigurationBean(config);
    return config;
  }

  @Override
  public void cleanup() throws AdapterException
  {
    wrappedAdapter.cleanup();
  }

  @Override
  public void init(Status status, long actionId, ProjectExplorer projectExplorer) throws AdapterException
  {
    ProjectExplorer projectExplorerToUse= projectExplorer;
    // A null or empty project keeps the explorer supplied by the caller, and the wrapped adapter
    // works on whichever explorer is chosen here.
    if (!Strings.isNullOrEmpty(config.getProject()))
      projectExplorerToUse= GlobalAccess.INSTANCE.get(Projects.getUserId(), config.getProject());
    wrappedAdapter.init(status, actionId, projectExplorerToUse);
    if (!Strings.isNullOrEmpty(config.getTargetProject()))
      targetProjectExplorer=GlobalAccess.INSTANCE.get(Projects.getUserId(), config.getTargetProject());
  }

  /**
   * Prefers an existing project entry whose path matches case-insensitively and takes its
   * directory flag and segments. Otherwise it assumes a directory and splits on either slash, so
   * "docs\\a/b.txt" becomes the segments docs, a and b.txt with the directory flag true.
   */
  private RepositoryPath createProjectPathFromConfig(String configPath, ProjectExplorer toLookup)
  {
    Optional<ProjectPath> match= toLookup.getProjectContent().stream().filter(e->e.toProjectPath().equalsIgnoreCase(configPath)).findAny();
    return match.map(e ->new RepositoryPath(Projects.getUserId(), toLookup.getProjectName(), e.isDirectory(), e.getProjectSegments()))
                .orElse(new RepositoryPath(Projects.getUserId(), toLookup.getProjectName(), true, configPath.split("[/\\\\]")));
  }

  // Without a configured target project the wrapped adapter handles the operation itself.
  private X4Document copyOrMove(Function<X4Document, X4Document> wrapperCall,
                                BiConsumer<RepositoryPath, RepositoryPath> repositoryCall,
                                X4Document input)
  {
    Projects.setValidator(noopValidator);
    if (targetProjectExplorer==null)
      return  wrapperCall.apply(input);
    try
    {
      // Both paths come from the wrapped adapter's configuration, which is this class's config
      // object once getConfigurationBean has run. An empty value sets the error status and returns
      // a plain-text message instead of throwing.
      if (Strings.isNullOrEmpty(wrappedAdapter.getConfigurationBean().getPath()))
      {
        wrappedAdapter.getStatus().setError();
        return X4DocumentFactory.createX4Document("path in adapter config is empty", StandardCharsets.UTF_8.name(), "text/plain");
      }
      if (Strings.isNullOrEmpty(wrappedAdapter.getConfigurationBean().getTargetPath()))
      {
        wrappedAdapter.getStatus().setError();
        return X4DocumentFactory.createX4Document("target in adapter config is empty", StandardCharsets.UTF_8.name(), "text/plain");
      }
      // The source is resolved against the wrapped adapter's explorer, which is the configured
      // project or the caller's, and the target against the target project.
      repositoryCall.accept(createProjectPathFromConfig(wrappedAdapter.getConfigurationBean().getPath(), wrappedAdapter.getProjectExplorer()),
                            createProjectPathFromConfig(wrappedAdapter.getConfigurationBean().getTargetPath(), targetProjectExplorer));
      wrappedAdapter.getStatus().setOk();
      // On success the input document is returned unchanged.
      return input;
    }
    catch (Exception e)
    {
      wrappedAdapter.getStatus().setError();
      // Any exception from path resolution or the repository call becomes an error status plus a
      // document built from the exception.
      return X4DocumentFactory.createX4Document(e);
    }
  }

  /**
   * Both added fields are optional. A null or empty value means the current project, or for the
   * target project, that move and copy are handled by the wrapped adapter.
   */
  public static class SystemAccessConfiguration extends ProjectAccessAdapter.ProjectAccessConfiguration{
    @AdapterParameter(dataType = AdapterParameterDataType.STRING, description = "project to access, default is the current project", optional = true)
    private String project;
    @AdapterParameter(dataType = AdapterParameterDataType.STRING, description = "target project to access, default is the current project", optional = true)
    private String targetProject;

    public String getProject()
    {
      return project;
    }

    public void setProject(String project)
    {
      this.project = project;
    }

    public String getTargetProject()
    {
      return targetProject;
    }

    public void setTargetProject(String targetProject)
    {
      this.targetProject = targetProject;
    }
  }
}
