/*
 * Builds its name-to-model map once, in the constructor. getName and has answer from that map, and
 * load returns a singleton definition built from the dao bean and the model class.
 */
package io.v.nutz.service.impl;

import java.util.HashMap;
import java.util.Map;

import org.nutz.dao.entity.annotation.Table;
import org.nutz.ioc.IocLoader;
import org.nutz.ioc.IocLoading;
import org.nutz.ioc.meta.IocObject;
import org.nutz.ioc.meta.IocValue;
import org.nutz.resource.Scans;

/**
 * Serves {@code @Inject("Model") ViService<Model>}: one ViServiceImpl bean for each @Table model under
 * io.v.nutz, named after the model's simple class name.
 */
public class ViServiceIocLoader implements IocLoader {

    private final Map<String, Class<?>> models = new HashMap<>();

    public ViServiceIocLoader() {
        for (Class<?> klass : Scans.me().scanPackage("io.v.nutz")) {
            if (klass.getAnnotation(Table.class) != null) {
                // A later class with the same simple name replaces an earlier one, so only one
                // model per name gets a bean.
                models.put(klass.getSimpleName(), klass);
            }
        }
    }

    @Override
    public String[] getName() {
        return models.keySet().toArray(new String[0]);
    }

    @Override
    public boolean has(String name) {
        return models.containsKey(name);
    }

    @Override
    public IocObject load(IocLoading loading, String name) {
        IocObject iobj = new IocObject();
        iobj.setType(ViServiceImpl.class);
        iobj.setSingleton(true);
        iobj.addArg(new IocValue(IocValue.TYPE_REFER, "dao"));
        // Two arguments select ViServiceImpl's (Dao, Class) constructor, which sets the entity
        // type; a name that is not in the map gives null here.
        iobj.addArg(new IocValue(IocValue.TYPE_NORMAL, models.get(name)));
        return iobj;
    }
}
