// Stand-in for the X4 integration server: does its part for one adapter call.
// Usage: Runner <adapter class> <operation> [parameter=value ...], input document on standard input,
// output document to standard output, status to standard error.
package de.lanritro.integration.server;

import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.annotations.AdapterParameterIdOverride;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.project.repository.GlobalAccess;
import de.lanritro.x4.server.project.repository.Projects;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Runner
{
    private static final Logger LOGGER = LoggerFactory.getLogger(Runner.class);
    private static final long ACTION_ID = 1;

    private Runner()
    {
    }

    public static void main(String[] args) throws Exception
    {
        Map<String, String> parameters = new LinkedHashMap<>();
        for (int i = 2; i < args.length; i++)
        {
            String[] pair = args[i].split("=", 2);
            parameters.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        Status status = new Status();
        X4Document input = X4DocumentFactory.createX4Document(System.in, null, null);
        run(args[0], args[1], parameters, input, status).getAsInputStream().transferTo(System.out);
        System.out.flush();
        System.err.println("status: " + status.getStatus());
    }

    public static X4Document run(String adapterClass, String operation, Map<String, String> parameters, X4Document input, Status status) throws Exception
    {
        Adapter adapter = (Adapter) Class.forName(adapterClass).getDeclaredConstructor().newInstance();
        applyLicenceReaction(adapter.getClass());
        configure(adapter.getConfigurationBean(), parameters);
        adapter.init(status, ACTION_ID, GlobalAccess.INSTANCE.get(Projects.getUserId(), X4ConfigFactory.get().getValue("x4.project")));
        try
        {
            Method method = operation(adapter.getClass(), operation);
            return (X4Document) (method.getParameterCount() == 0 ? method.invoke(adapter) : method.invoke(adapter, input));
        }
        finally
        {
            adapter.cleanup();
        }
    }

    // No licence exists here: every licensed adapter violates, and its reaction (Log) is applied.
    private static void applyLicenceReaction(Class<?> adapterClass)
    {
        RequiresLicense licence = adapterClass.getAnnotation(RequiresLicense.class);
        if (licence != null)
            LOGGER.warn("No licence for {}: reaction {}, going on", adapterClass.getName(), licence.violationReaction());
    }

    private static void configure(Object bean, Map<String, String> parameters) throws IllegalAccessException
    {
        for (Class<?> type = bean == null ? Object.class : bean.getClass(); type != Object.class; type = type.getSuperclass())
        {
            for (Field field : type.getDeclaredFields())
            {
                String id = parameterId(field);
                if (field.isAnnotationPresent(AdapterParameter.class) && parameters.containsKey(id))
                {
                    field.setAccessible(true);
                    field.set(bean, field.getType() == boolean.class ? (Object) Boolean.parseBoolean(parameters.get(id)) : parameters.get(id));
                }
            }
        }
    }

    private static String parameterId(Field field)
    {
        AdapterParameterIdOverride override = field.getAnnotation(AdapterParameterIdOverride.class);
        return override == null ? field.getName() : override.value();
    }

    private static Method operation(Class<?> adapterClass, String name)
    {
        for (Method method : adapterClass.getMethods())
        {
            AdapterOperation operation = method.getAnnotation(AdapterOperation.class);
            if (operation != null && operation.name().equals(name))
                return method;
        }
        throw new IllegalArgumentException("no operation '" + name + "' in " + adapterClass.getName());
    }
}
