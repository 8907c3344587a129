package io.v.nutz.util;

import io.v.nutz.annontation.SelectEnum;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nutz.ioc.Ioc;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;
import org.nutz.resource.Scans;

/**
 * What the program holds for static callers: its IoC, and the options of every @SelectEnum enum
 * (by the enum's simple name: a list of its constants, each its name and its getters' values), both filled at start by MainLauncher.
 */
public class ViResource {

    public static Ioc ioc;

    public static final Map<String, List<NutMap>> selectEnums = new HashMap<>();

    public static void load(Ioc ioc) {
        ViResource.ioc = ioc;
        for (Class<?> klass : Scans.me().scanPackage("io.v.nutz")) {
            if (klass.isEnum() && klass.isAnnotationPresent(SelectEnum.class)) {
                List<NutMap> options = new ArrayList<>();
                for (Object constant : klass.getEnumConstants()) {
                    NutMap option = NutMap.NEW().setv("name", ((Enum<?>) constant).name());
                    for (Method getter : klass.getDeclaredMethods()) {
                        if (getter.getName().startsWith("get") && getter.getParameterCount() == 0 && Modifier.isPublic(getter.getModifiers())
                                && !Modifier.isStatic(getter.getModifiers())) {
                            option.setv(Strings.lowerFirst(getter.getName().substring(3)), get(getter, constant));
                        }
                    }
                    options.add(option);
                }
                selectEnums.put(klass.getSimpleName(), options);
            }
        }
    }

    private static Object get(Method getter, Object constant) {
        try {
            return getter.invoke(constant);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
