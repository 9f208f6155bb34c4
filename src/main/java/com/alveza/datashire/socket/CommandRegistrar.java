/*
 * Builds the two static lookup tables of the socket server: AgreementProtocol.AGREEMENT_HANDLER
 * maps a four-character group to its handler bean, and Agreement.ServiceConfMap maps a full
 * command id to its method settings. registerAll fills them first from annotated beans, then from
 * the properties table. So a table line can only add commands to a group that is still free or
 * that already belongs to the very same bean object. Both maps are shared statics, and
 * ServerEndPoint runs this once, after the Spring context is built and before the socket is bound.
 */
package com.alveza.datashire.socket;

import com.alveza.datashire.server.annotation.SocketApi;
import com.alveza.datashire.server.annotation.SocketApiMethod;
import com.alveza.datashire.socket.protocol.ServiceConf;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.util.ClassUtils;

/**
 * Fills the command table (AgreementProtocol, Agreement) from the @SocketApi beans and from the written table
 * config/commands.properties.
 */
public class CommandRegistrar {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommandRegistrar.class);

    public static final String COMMAND_TABLE = "config/commands.properties";

    public static void registerAll(ApplicationContext ctx) {
        registerSocketApiBeans(ctx);
        registerTable(ctx, COMMAND_TABLE);
        // The counts cover both sources together, since both steps put into the same two maps.
        LOGGER.info("command table: " + AgreementProtocol.AGREEMENT_HANDLER.size() + " groups, "
                + Agreement.ServiceConfMap.size() + " commands");
    }

    /** Every bean with @SocketApi: annotations read from the target class, the proxy is stored. */
    public static void registerSocketApiBeans(ApplicationContext ctx) {
        for (Object bean : ctx.getBeansWithAnnotation(SocketApi.class).values()) {
            // Calls made through the stored proxy still pass through its aspects, such as
            // transactions; only the annotation lookup needs the class behind it.
            Class<?> target = AopUtils.getTargetClass(bean);
            SocketApi api = target.getAnnotation(SocketApi.class);
            if (api == null) {
                continue;
            }
            // A second bean with the same group value replaces the first in the map.
            AgreementProtocol.AGREEMENT_HANDLER.put(api.value(), bean);
            // getMethods sees only public methods, inherited ones included; the command key is the
            // group value followed by the method's commandId.
            for (Method m : target.getMethods()) {
                SocketApiMethod sm = m.getAnnotation(SocketApiMethod.class);
                if (sm != null) {
                    Agreement.ServiceConfMap.put(api.value() + sm.commandId(), new ServiceConf(m.getName()));
                }
            }
        }
    }

    /** Reads the written table (format in the file's header); beans the context does not hold are skipped. */
    public static void registerTable(ApplicationContext ctx, String resource) {
        Properties table = new Properties();
        // The table is looked up on the class path; a missing file is only a warning, so the
        // server can run on annotated beans alone, while a read failure stops the start.
        try (InputStream in = CommandRegistrar.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                LOGGER.warn("no command table " + resource);
                return;
            }
            table.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
        // Caches each resolved ref and also holds null for refs that found nothing; containsKey
        // rather than get keeps a failed lookup from being repeated. It also makes every line of
        // one ref use the same object, which the group check below compares by identity, whereas
        // findBean may create a new instance on each call.
        Map<String, Object> beans = new HashMap<String, Object>();
        // Sorted keys give a fixed order, so when two refs claim one group the smaller command id
        // always wins.
        for (String cmd : new TreeSet<String>(table.stringPropertyNames())) {
            // Example: the value "orderService.save,noreply" drops the suffix, giving ref
            // orderService and method save; the suffix must come last and be spelled exactly so.
            // Each value needs a dot before the method name, and each key at least four
            // characters, whose first four name the group.
            String value = table.getProperty(cmd).trim();
            boolean noReply = value.endsWith(",noreply");
            if (noReply) {
                value = value.substring(0, value.length() - ",noreply".length());
            }
            int dot = value.lastIndexOf('.');
            String ref = value.substring(0, dot);
            String methodName = value.substring(dot + 1);
            String group = cmd.substring(0, 4);

            if (!beans.containsKey(ref)) {
                beans.put(ref, findBean(ctx, ref));
            }
            Object bean = beans.get(ref);
            if (bean == null) {
                LOGGER.warn("command " + cmd + " skipped: no bean " + ref);
                continue;
            }
            // A group already bound to another object, by an annotated bean or an earlier line,
            // keeps its owner and this line is dropped.
            Object holder = AgreementProtocol.AGREEMENT_HANDLER.get(group);
            if (holder != null && holder != bean) {
                LOGGER.error("command " + cmd + " skipped: group " + group + " belongs to " + holder.getClass().getName());
                continue;
            }
            // The method is looked up on the runtime class of the stored object, a (String)
            // overload ahead of a no-argument one.
            Method method = findMethod(bean.getClass(), methodName);
            if (method == null) {
                LOGGER.warn("command " + cmd + " skipped: no method " + methodName + " on " + ref);
                continue;
            }
            // argType tells the caller whether to pass the body string; a reply is sent only for
            // methods that return something and for lines without the noreply suffix.
            Class<?> argType = method.getParameterCount() == 0 ? void.class : String.class;
            boolean sendResponse = !noReply && method.getReturnType() != void.class;
            // Binding the group again changes nothing when it already holds this bean, and claims
            // it when free; the line's ServiceConf replaces any annotation entry for the same
            // command id.
            AgreementProtocol.AGREEMENT_HANDLER.put(group, bean);
            Agreement.ServiceConfMap.put(cmd, new ServiceConf(methodName, argType, null, sendResponse));
        }
    }

    /** Bean by name, else by the simple name of its class or of an interface, else a class name to create. */
    private static Object findBean(ApplicationContext ctx, String ref) {
        // Lookup order: exact bean name, then the simple name of a bean's class or any of its
        // interfaces, then a fully qualified class name.
        if (ctx.containsBean(ref)) {
            return ctx.getBean(ref);
        }
        for (String name : ctx.getBeanDefinitionNames()) {
            Class<?> type = ctx.getType(name);
            if (type == null) {
                continue;
            }
            // getUserClass strips a generated proxy subclass, so a class proxy still matches by
            // its own simple name; the first matching definition wins, in the context's definition
            // order.
            type = ClassUtils.getUserClass(type);
            boolean match = type.getSimpleName().equals(ref);
            for (Class<?> i : ClassUtils.getAllInterfacesForClassAsSet(type)) {
                match = match || i.getSimpleName().equals(ref);
            }
            if (match) {
                return ctx.getBean(name);
            }
        }
        // A dot after the first character marks a class name such as pkg.Foo; createBean builds
        // and autowires a new instance that the context does not keep, which is why registerTable
        // caches the result.
        if (ref.indexOf('.') > 0) {
            try {
                Class<?> cls = Class.forName(ref);
                return ctx.getAutowireCapableBeanFactory().createBean(cls);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Tries name(String) first, then name(); null when neither is public on cls, so a method
     * taking any other parameter type is never found.
     */
    private static Method findMethod(Class<?> cls, String name) {
        try {
            return cls.getMethod(name, String.class);
        } catch (NoSuchMethodException e) {
            try {
                return cls.getMethod(name);
            } catch (NoSuchMethodException e2) {
                return null;
            }
        }
    }
}
