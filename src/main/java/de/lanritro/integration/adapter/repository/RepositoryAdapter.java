/*
 * Builds an XML listing of the files and directories under a repository root directory and returns
 * it as a dom4j document wrapped in an X4Document. Each operation creates a "Repository" root and
 * reads the optional start path from the configuration bean, resolved relative to the root and
 * rejected if it normalizes to a place outside it. It then walks the tree one level deep,
 * recursively as a flat list, or recursively as a nested hierarchy. Files become "File" elements
 * and directories become "Directory" elements. When content discovery is on, each file is parsed
 * as XML and classified by its root element's namespace or name. Failures are written as an
 * "Exception" element and set the Status stored by init to error, so init must run before any
 * operation.
 */
package de.lanritro.integration.adapter.repository;

import com.google.common.base.Strings;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.annotations.AdapterParameterIdOverride;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.X4XMLReaderFactory;
import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.integration.util.dom4j.DOM4jUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(displayName="Repository Explorer",
                    category = "X4 Tools",
                    description="Lists files and folders in the X4 Repository recursively or non-recursively, for a specific folder"
                                + " or for the whole repository, as flat or hierarchical list, provides content discovery (detect XML "
                                + "or non-XML files), and outputs an XML document with the repository contents.",
                    configurationBeanClass=RepositoryAdapter.Configuration.class,
                    version = "1.0.0")
public class RepositoryAdapter implements Adapter
{
    private static final Logger LOGGER = LoggerFactory.getLogger(RepositoryAdapter.class);
    private static final String DEPRECATED_MESSAGE =
            "\"Repository Explorer\" adapter is deprecated and will be removed in a future version. Use Project Access adapter instead.";
    /**
     * Shared by all instances; compareAndSet lets only the first caller log the deprecation
     * warning, even when several threads start operations at the same time.
     */
    private static AtomicBoolean showDeprecatedMessage = new AtomicBoolean(true);

    private static final String XSL_NS_URI = "http://www.w3.org/1999/XSL/Transform";
    private static final String XSD_NS_URI = "http://www.w3.org/2001/XMLSchema";

    private final Configuration config = new Configuration();
    /**
     * Made absolute once, at construction, so the prefix checks in resolveStartPath and the
     * substring in addPathAndName compare absolute paths.
     */
    private final File repositoryRoot = new File(X4ConfigFactory.get().getValue("x4.xstore.repositoryPath")).getAbsoluteFile();
 
    /**
     * Stays null until init is called, and every error path calls setError on it.
     */
    private Status status;

    /**
     * Lists only the direct children of the start directory, with no recursion. A start path that
     * is not a directory gives a single File element instead.
     */
    @AdapterOperation (name="List")
    public X4Document doList(X4Document input)
    {
    	manageDeprecatedMessageDisplay();
    	
        Document doc = DocumentFactory.getInstance().createDocument();
        Element root = doc.addElement("Repository");
        
        root.addAttribute("repositoryPath", repositoryRoot.getAbsolutePath());
        
        File start;
        try
        {
            start = resolveStartPath();
        }
        catch (IOException e)
        {
            // The returned document then holds only the repositoryPath attribute and this
            // Exception element.
            DOM4jUtils.addException(root.addElement("Exception"), e);
            status.setError();
            return X4DocumentFactory.createX4Document(doc);
        }
        if(start.isDirectory())
        {
            for(File file: start.listFiles())
            {
                if(file.isDirectory())
                    addDirectory(root, file);
                else
                    addFile(root, file);
            }
        }
        else
            addFile(root, start);

        return X4DocumentFactory.createX4Document(doc);
      }

    /**
     * Ignores StartPath and walks the whole repository. The root gets no Directory element of its
     * own, and every entry ends up as a direct child of Repository.
     */
    @AdapterOperation (name="DeepListFlatFromRoot")
    public X4Document doDeepListFlatFromRoot(X4Document input)
    {
    	manageDeprecatedMessageDisplay();
    	
        Document doc = DocumentFactory.getInstance().createDocument();
        Element root = doc.addElement("Repository");
        
        root.addAttribute("repositoryPath", repositoryRoot.getAbsolutePath());

        try
        {
            for(File file: listFiles(repositoryRoot))
            {
                addFileDeepListFlat(root, file);
            }
        }
        catch (IOException e)
        {
            // Elements added before the failing directory stay in the document, and the Exception
            // element is appended after them.
            DOM4jUtils.addException(root.addElement("Exception"), e);
            status.setError();
        }
        
        return X4DocumentFactory.createX4Document(doc);
    }

    @AdapterOperation (name="DeepListFlat")
    public X4Document doDeepListFlat(X4Document input)
    {
    	manageDeprecatedMessageDisplay();
    	
        Document doc = DocumentFactory.getInstance().createDocument();
        Element root = doc.addElement("Repository");
        
        root.addAttribute("repositoryPath", repositoryRoot.getAbsolutePath());
        
        try
        {
            File start = resolveStartPath();
            // A null or empty StartPath resolves to a File with the root's own path, so the
            // from-root variant is used and its new document is returned. The document built here
            // is then discarded.
            if(start.equals(repositoryRoot))
                return doDeepListFlatFromRoot(input);
            // Unlike the from-root variant, the start directory gets its own Directory element and
            // comes first in the list.
            addFileDeepListFlat(root, start);
        }
        catch (IOException e)
        {
            DOM4jUtils.addException(root.addElement("Exception"), e);
            status.setError();
        }
        
        return X4DocumentFactory.createX4Document(doc);
    }

    
    /**
     * Pre-order walk: a directory's element is added before its contents, and every element goes
     * into the same container, which gives a flat list.
     */
    private void addFileDeepListFlat(Element container, File current) throws IOException
    {
    	manageDeprecatedMessageDisplay();
    	
        if(current.isDirectory())
        {
            addDirectory(container, current);
            for(File file: listFiles(current))
            {
                addFileDeepListFlat(container, file);
            }
        }
        else
        {
            addFile(container, current);
        }
    }

    @AdapterOperation (name="DeepListNestedFromRoot")
    public X4Document doDeepListNestedFromRoot(X4Document input)
    {
    	manageDeprecatedMessageDisplay();
    	
        Document doc = DocumentFactory.getInstance().createDocument();
        Element root = doc.addElement("Repository");
        
        // Only this operation turns backslashes into slashes in repositoryPath; the other
        // operations write the path as the platform gives it.
        String path = repositoryRoot.getAbsolutePath().replace('\\', '/');
        root.addAttribute("repositoryPath", path);
        
        try
        {
            for(File file: listFiles(repositoryRoot))
            {
                addFileDeepListNested(root, file);
            }
        }
        catch (IOException e)
        {
            DOM4jUtils.addException(root.addElement("Exception"), e);
            status.setError();
        }
        
        return X4DocumentFactory.createX4Document(doc);
    }

    @AdapterOperation (name="DeepListNested")
    public X4Document doDeepListNested(X4Document input)
    {
    	manageDeprecatedMessageDisplay();
    	
        Document doc = DocumentFactory.getInstance().createDocument();
        Element root = doc.addElement("Repository");
        
        root.addAttribute("repositoryPath", repositoryRoot.getAbsolutePath());
        
        try
        {
            File start = resolveStartPath();
            // Same delegation as in doDeepListFlat: an empty start path means the whole
            // repository, with no element for the root itself.
            if(start.equals(repositoryRoot))
                return doDeepListNestedFromRoot(input);
            addFileDeepListNested(root, start);
        }
        catch (IOException e)
        {
            DOM4jUtils.addException(root.addElement("Exception"), e);
            status.setError();
        }
        
        return X4DocumentFactory.createX4Document(doc);
    }
    
    
    private File resolveStartPath() throws IOException
    {
        // nullToEmpty makes a missing StartPath resolve to the root itself.
        File start = new File(repositoryRoot, Strings.nullToEmpty(config.getStartPath()));
        // normalize removes "." and ".." segments before the comparison. For example, "../other"
        // under /data/repo becomes /data/other and is rejected. Path.startsWith compares whole
        // name elements, so /data/repo2 does not count as being inside /data/repo.
        if(!start.toPath().normalize().startsWith(repositoryRoot.toPath().normalize()))
            throw new IOException("Start path is outside the repository: " + config.getStartPath());
        return start;
    }

    private static File[] listFiles(File directory) throws IOException
    {
        // File.listFiles returns null when the path is not a directory or cannot be read. Turning
        // that into an IOException sends it to the callers' catch blocks.
        File[] files = directory.listFiles();
        if(files == null)
            throw new IOException("Cannot read directory: " + directory);
        return files;
    }

    /**
     * Children are added under their directory's own element, so the XML nesting mirrors the
     * directory tree.
     */
    private void addFileDeepListNested(Element container, File current) throws IOException
    {
        if(current.isDirectory())
        {
            Element dir = addDirectory(container, current);
            for(File file: listFiles(current))
            {
                addFileDeepListNested(dir, file);
            }
        }
        else
        {
            addFile(container, current);
        }
    }

    /**
     * @param root: The element to which the File element for this file is added
     * @param file: The file to describe
     */
    private Element addFile(Element root, File file)
    {
        Element element = root.addElement("File");
        addPathAndName(file, element);
        // Content discovery parses the file, which costs a full XML read for each file listed.
        if(config.isDiscoverContent())
            discoverContent(element, file);
        
        return element;
    }
    
    private Element addDirectory(Element root, File file)
    {
        Element element = root.addElement("Directory");
        addPathAndName(file, element);
        return element;
    }
    
    private void addPathAndName(File file, Element element)
    {
        // path is the parent directory relative to the root. For root /data/repo and file
        // /data/repo/a/b.xml, fullpath is /data/repo/a, path is "/a" and name is b.xml. For a
        // direct child of the root, path is the empty string.
        String fullpath = file.getParentFile().getAbsolutePath();
        // The substring relies on the file's parent path starting with the absolute root path,
        // which holds for files reached from the root or from a validated start path.
        String path = fullpath.substring(repositoryRoot.getAbsolutePath().length());
        element.addAttribute("name", file.getName());
        element.addAttribute("path", path.replace('\\','/'));
        element.addAttribute("fullpath", fullpath.replace('\\', '/'));
    }

    private void discoverContent(Element element, File file)
    {
        Document doc;
        
        try
        {
            SAXReader reader = X4XMLReaderFactory.createSAXReader();
            // Any DocumentException, whatever its cause, makes the file count as non-XML. No other
            // exception types are caught here.
            doc = reader.read(file);
        }
        catch (DocumentException e)
        {
            element.addElement("Non-XML");
            return;
        }
        
        Element root = doc.getRootElement();
        QName qname = root.getQName();
        String nsuri = qname.getNamespaceURI();
        
        // Checks run in order: XSL namespace, XSD namespace, then known root names without a
        // namespace. Anything else becomes a generic "XML" element.
        if(XSL_NS_URI.equals(nsuri))
        {
            handleXslt(element, root);
        }
        else if(XSD_NS_URI.equals(nsuri))
        {
            handleXsd(element, root);
        }
        else if(nsuri==null || nsuri.length()==0)
        {
            String name = qname.getName();
            
            // Each recognized root name is mapped to a handler that copies a few of its
            // attributes. Matching is exact and case-sensitive.
            if("FunctionAdapter".equals(name))
                handleFunctionAdapter(element, root);
            else if("Workflow".equals(name))
                handleWorkflow(element, root);
            else if("Route".equals(name))
                handleTransferAdapter(element, root);
            else if("ConnectionData".equals(name))
                handleDatabaseAdapter(element, root);
            else if("Descriptor".equals(name))
                handleAsciiDescriptor(element, root);
            else
                element.addElement("XML").addElement(qname);
        }
        else
            element.addElement("XML").addElement(qname);
    }

    private void handleFunctionAdapter(Element listElement, Element documentRoot)
    {
        Element fa = listElement.addElement("FunctionAdapter");
        fa.addAttribute("code", documentRoot.attributeValue("code"));
    }

    private void handleTransferAdapter(Element listElement, Element documentRoot)
    {
        Element fa = listElement.addElement("TransferAdapter");
        fa.addAttribute("type", documentRoot.attributeValue("type"));
    }

    private void handleAsciiDescriptor(Element listElement, Element documentRoot)
    {
        Element fa = listElement.addElement("AsciiDescriptor");
        fa.addAttribute("name", documentRoot.attributeValue("Name"));
        fa.addAttribute("order", documentRoot.attributeValue("RecordOrder"));
    }

    private void handleDatabaseAdapter(Element listElement, Element documentRoot)
    {
        Element fa = listElement.addElement("DatabaseAdapter");
        
        String type = documentRoot.attributeValue("description");
        // Only the value "J2EE" is renamed, to "Datasource"; every other description is copied
        // unchanged.
        if("J2EE".equals(type))
            type = "Datasource";
        fa.addAttribute("type", type);
    }

    private void handleXsd(Element listElement, Element documentRoot)
    {
        Element xsd = listElement.addElement("XSD-Schema");
        xsd.addAttribute("targetNamespace", documentRoot.attributeValue("targetNamespace"));
        
        // Adds one Element entry, holding its name attribute, for each xs:element that
        // DOM4jUtils.elements returns for the schema root.
        for(Element param: DOM4jUtils.elements(documentRoot, QName.get("element", XSD_NS_URI)))
        {
            DOM4jUtils.addTextElement(xsd, "Element", param.attributeValue("name"));
        }
    }


    private void handleXslt(Element listElement, Element documentRoot)
    {
        Element xsl = listElement.addElement("XSL-T");
        
        // The three loops run one after another, so all Import entries come before Include
        // entries, and those before Parameter entries, whatever the source order.
        for(Element param: DOM4jUtils.elements(documentRoot, QName.get("import", XSL_NS_URI)))
        {
            DOM4jUtils.addTextElement(xsl, "Import", param.attributeValue("href"));
        }
        
        for(Element param: DOM4jUtils.elements(documentRoot, QName.get("include", XSL_NS_URI)))
        {
            DOM4jUtils.addTextElement(xsl, "Include", param.attributeValue("href"));
        }

        
        for(Element param: DOM4jUtils.elements(documentRoot, QName.get("param", XSL_NS_URI)))
        {
            DOM4jUtils.addTextElement(xsl, "Parameter", param.attributeValue("name"));
        }
    }


    private void handleWorkflow(Element listElement, Element documentRoot)
    {
        Element fa = listElement.addElement("Workflow");
        fa.addAttribute("in_service", documentRoot.attributeValue("in_service"));
        fa.addAttribute("stopOnError", documentRoot.attributeValue("stopOnError"));
        // Source attribute names are renamed in the output: lastupdate becomes lastUpdate, stop
        // becomes canStop, and instance becomes instanceLimit.
        fa.addAttribute("lastUpdate", documentRoot.attributeValue("lastupdate"));
        fa.addAttribute("canStop", documentRoot.attributeValue("stop"));
        fa.addAttribute("instanceLimit", documentRoot.attributeValue("instance"));
        
        // valid is read from a "validation" child element, and the attribute is only added when
        // that child exists.
        Element validation = documentRoot.element("validation");
        if(validation!=null)
            fa.addAttribute("valid", validation.attributeValue("valid"));
    }


    public void cleanup() throws AdapterException
    {
    }

    /**
     * Stores the Status that the operations report errors to; actionId is not used.
     */
    public void init(Status status, long actionId) throws AdapterException
    {
        this.status = status;
    }

    /**
     * Returns the same instance the operations read from, so values set through it apply to later
     * operations on this adapter.
     */
    public Object getConfigurationBean()
    {
        return config;
    }

    /**
     * Holds the two optional parameters. StartPath is relative to the repository root, and
     * DiscoverContent turns on XML classification of files.
     */
    public static class Configuration
    {
        @AdapterParameterIdOverride ("StartPath")
        @AdapterParameter(dataType=AdapterParameterDataType.STRING,
             displayName="startPath", description="The path from which to start the listing",
             optional=true)
        private String startPath;

        @AdapterParameterIdOverride ("DiscoverContent")
        @AdapterParameter(dataType=AdapterParameterDataType.BOOLEAN,
             displayName="discoverContent", 
             description="If true, the adapter tries to discover the content type of files (XML or non-XML).",
             optional=true, defaultValue="false")
        private boolean discoverContent;

        
        public void setStartPath(String startPath)
        {
            this.startPath = startPath;
        }

        public String getStartPath()
        {
            return startPath;
        }

        
        public void setDiscoverContent(boolean discoverContent)
        {
            this.discoverContent = discoverContent;
        }

        public boolean isDiscoverContent()
        {
            return discoverContent;
        }
    }
    
    private static void manageDeprecatedMessageDisplay() {
    	// Switches the flag from true to false atomically, so the warning is logged at most once
    	// while this class is loaded.
    	if(showDeprecatedMessage.compareAndSet(true, false)) {
    		LOGGER.warn(DEPRECATED_MESSAGE);
    	} 
    }
}
