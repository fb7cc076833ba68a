/*
 * Decides whether a class, given as a Class object or as a name, must be refused during
 * deserialization, and separately whether a name is on an exclusion list. Construction fills four
 * blacklist sets from built-in entries plus comma-separated system properties. It fills two
 * exclusion sets from built-in entries plus ConfigurationUtil values, and registers listeners that
 * rebuild those exclusion sets when the values change. Each public check first consults its own
 * name-keyed cache. It then tests exact class names, package prefixes and the outer name of a
 * nested class, and in strict mode also regex name patterns and directly implemented interfaces.
 * Every true blacklist result is logged at error level, including results served from the cache.
 */
package kd.bos.serializer;

import java.util.HashSet;
import java.util.Set;

import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;
import kd.bos.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The constructors are package-private, so instances are created only from within
 * kd.bos.serializer; all state is per instance, not static.
 */
public final class SerializationBlacklistConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger(SerializationBlacklistConfig.class.getName());

    /**
     * Holds results of isBlacklist(Class) keyed by Class.getName(), so two classes with the same
     * name from different class loaders share one entry.
     */
    private final LRUCacheMap<String, Boolean> CACHE_CLASS_ISBLACKLIST_MAP = new LRUCacheMap<>(20000);// 增加缓存,类已经检查过是否危险,保存在缓存里
    /**
     * Kept apart from the Class cache because the name-only check can give a different answer for
     * the same name: it has no interface test, and it applies the strict patterns only to the
     * outer part of nested names.
     */
    private final LRUCacheMap<String, Boolean> CACHE_CLASSNAME_ISBLACKLIST_MAP = new LRUCacheMap<>(20000);// 增加缓存,类已经检查过是否危险,保存在缓存里

    /**
     * 直接黑名单的类
     */
    private final Set<String> BLACKLIST_CLASS_SET = new HashSet<>();
    /**
     * 黑名单类的配置
     */
    private final String BLACKLIST_CLASS_KEY = "serialization.blacklist.class";
    /**
     * 直接黑名单的包
     */
    private final Set<String> BLACKLIST_PACKAGE_SET = new HashSet<>();
    /**
     * 黑名单包的配置
     */
    private final String BLACKLIST_PACKAGE_KEY = "serialization.blacklist.package";

    /**
     * 严格检查的类.上面黑名单没有覆盖到的一些类,在这里检查.
     */
    private final Set<String> BLACKLIST_STRICTMODE_CLASS_SET = new HashSet<>();
    /**
     * 严格检查的类配置
     */
    private final String BLACKLIST_STRICTMODE_CLASS_KEY = "serialization.blacklist.strictmode.class";
    /**
     * 严格检查的接口.上面黑名单没有覆盖到的一些类,在这里检查.
     */
    private final Set<String> BLACKLIST_STRICTMODE_INTERFACE_SET = new HashSet<>();
    /**
     * 严格检查的接口配置
     */
    private final String BLACKLIST_STRICTMODE_INTERFACE_KEY = "serialization.blacklist.strictmode.interface";
    /**
     * 是否开启严格检查, 默认开启
     */
    private final boolean strictMode;

    /*
     * 主要是部分proxy代理,配置在这个名称单里,可以允许外部配置.
     * 整体设计包括,如果根据上面的黑名单检查,没得到结果.则到strictMode的检查,这个时候对这个名单进行来判断是否排除,因为这个名单中有一些正式的使用,所以主要是用来排除避
     * 免相关设定里面刚好冲突报错的情况到.
     * 具体可以跟已到的有代理fastjson. 都属于被当做危险类排除
     */
    private final LRUCacheMap<String, Boolean> CACHE_CLASSNAME_EXCLUDE_MAP = new LRUCacheMap<>(20000);
    // 直接排除的class
    private Set<String> BLACKLIST_EXCLUDE_CLASS_SET = new HashSet<>();
    // 直接排除class的配置key
    private final String BLACKLIST_EXCLUDE_CLASS_KEY = "serialization.blacklist.exclude.class";
    // 直接排除到package
    private Set<String> BLACKLIST_EXCLUDE_PACKAGE_SET = new HashSet<>();
    // 直接排除package到配置key
    private final String BLACKLIST_EXCLUDE_PACKAGE_KEY = "serialization.blacklist.exclude.package";

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case, so an absent property
     * gives strict mode, while a value such as "yes" or "1" turns it off.
     */
    SerializationBlacklistConfig() {
        // 默认开启严格检查
        this.strictMode = Boolean.parseBoolean(System.getProperty("serialization.blacklist.strictmode.enable", "true"));
        init();
    }

    // Constructor to initialize with custom strict mode
    SerializationBlacklistConfig(boolean strictMode) {
        // strictMode is read only by the checkBlacklist methods at call time; init does not depend
        // on it.
        this.strictMode = strictMode;
        init();
    }

    /**
     * The four blacklist sets are filled once here. Each exclusion set is filled before its
     * listener is registered, so lookups see the built-in and configured entries from the start.
     * Each call to init registers two more listeners.
     */
    void init() {
        // Initialize BLACKLIST_CLASS_SET
        initBlacklistClass(BLACKLIST_CLASS_SET);

        // Initialize BLACKLIST_PACKAGE_SET
        initBlacklistPackage(BLACKLIST_PACKAGE_SET);

        // Initialize BLACKLIST_STRICTMODE_CLASS_SET
        initBlacklistStrictModeClass(BLACKLIST_STRICTMODE_CLASS_SET);

        // Initialize BLACKLIST_STRICTMODE_INTERFACE_SET
        initBlacklistStrictModeInterface(BLACKLIST_STRICTMODE_INTERFACE_SET);

        // 动态加载忽略的类
        initBlacklistExcludeClass(BLACKLIST_EXCLUDE_CLASS_SET);
        // 监听配置变化,动态修改专用的黑名单类
        ConfigurationUtil.observeChange(BLACKLIST_EXCLUDE_CLASS_KEY, new ConfigurationChangeListener() {
            @Override
            public void onChange(Object key, Object newValue) {
                // The key and newValue arguments are ignored: the whole value is read again
                // through ConfigurationUtil.getString, and the set is rebuilt from the built-ins
                // upward, so entries removed from configuration disappear while built-in ones
                // stay.
                LOGGER.info("serialization blacklist exclude class changed");
                Set<String> NEW_BLACKLIST_EXCLUDE_CLASS_SET = new HashSet<>();
                // The replacement set is built outside the lock, so reading the configuration does
                // not block isBlacklistExclude callers.
                initBlacklistExcludeClass(NEW_BLACKLIST_EXCLUDE_CLASS_SET);
                // The swap and the clear hold the same lock as isBlacklistExclude, so no lookup
                // can store a result taken from the old list after the clear.
                synchronized (SerializationBlacklistConfig.this) {
                    BLACKLIST_EXCLUDE_CLASS_SET = NEW_BLACKLIST_EXCLUDE_CLASS_SET;
                    // 更新了忽略名单还需要清理以前的缓存
                    CACHE_CLASSNAME_EXCLUDE_MAP.clear();
                }
            }
        });

        // 动态加载忽略的包
        initBlacklistExcludePackage(BLACKLIST_EXCLUDE_PACKAGE_SET);
        ConfigurationUtil.observeChange(BLACKLIST_EXCLUDE_PACKAGE_KEY, new ConfigurationChangeListener() {

            @Override
            public void onChange(Object key, Object newValue) {
                // Rebuilding from the built-ins means the three built-in exclude packages survive
                // any configuration change.
                LOGGER.info("serialization blacklist exclude package changed");
                // Same rebuild, then swap and clear under the lock, as the class listener. Both
                // listeners share the one exclude cache.
                Set<String> NEW_BLACKLIST_EXCLUDE_PACKAGE_SET = new HashSet<>();
                initBlacklistExcludePackage(NEW_BLACKLIST_EXCLUDE_PACKAGE_SET);
                synchronized (SerializationBlacklistConfig.this) {
                    BLACKLIST_EXCLUDE_PACKAGE_SET = NEW_BLACKLIST_EXCLUDE_PACKAGE_SET;
                    // 更新了忽略名单还需要清理以前的缓存
                    CACHE_CLASSNAME_EXCLUDE_MAP.clear();
                }
            }
        });
    }

    /**
     * Exact class names; the property is read once, split on commas, and each piece trimmed. For
     * example " a.B , ,c.D" adds "a.B" and "c.D", and the blank middle piece is dropped by setAdd.
     */
    void initBlacklistClass(Set<String> BLACKLIST_CLASS_SET) {
        setAdd(BLACKLIST_CLASS_SET, "com.sun.org.apache.xalan.internal.xsltc.trax.TemplatesImpl");
        setAdd(BLACKLIST_CLASS_SET, "org.apache.commons.collections.functors.InvokerTransformer");
        setAdd(BLACKLIST_CLASS_SET, "org.apache.commons.collections.functors.InstantiateTransformer");
        setAdd(BLACKLIST_CLASS_SET, "org.apache.commons.collections.functors.ChainedTransformer");
        setAdd(BLACKLIST_CLASS_SET, "org.apache.commons.collections.functors.ConstantTransformer");
        setAdd(BLACKLIST_CLASS_SET, "org.codehaus.groovy.runtime.ConvertedClosure");
        setAdd(BLACKLIST_CLASS_SET, "org.codehaus.groovy.runtime.MethodClosure");
        setAdd(BLACKLIST_CLASS_SET, "javax.swing.UIDefaults");
        setAdd(BLACKLIST_CLASS_SET, "javax.swing.UIDefaults$ProxyLazyValue");
        setAdd(BLACKLIST_CLASS_SET, "javax.management.remote.rmi.RMIConnector");
        setAdd(BLACKLIST_CLASS_SET, "javax.naming.Reference");
        setAdd(BLACKLIST_CLASS_SET, "com.sun.rowset.JdbcRowSetImpl");
        setAdd(BLACKLIST_CLASS_SET, "sun.rmi.server.UnicastRef");
        setAdd(BLACKLIST_CLASS_SET, "java.io.FileInputStream");
        setAdd(BLACKLIST_CLASS_SET, "java.io.FileOutputStream");
        setAdd(BLACKLIST_CLASS_SET, "java.lang.ProcessBuilder");
        setAdd(BLACKLIST_CLASS_SET, "java.lang.Runtime");

        // 添加配置的自定义黑名单类
        String configBlacklistClass = System.getProperty(BLACKLIST_CLASS_KEY);
        // This only skips an entirely blank property; blank pieces inside a non-blank list are
        // filtered one by one in setAdd.
        if (configBlacklistClass != null && !configBlacklistClass.trim().isEmpty()) {
            String[] tempArray = configBlacklistClass.split(",");
            for (String tempClass : tempArray) {
                setAdd(BLACKLIST_CLASS_SET, tempClass);
            }
        }
    }

    /**
     * Called with the live set during init and with a fresh set by the listener, so it only adds
     * and never clears.
     */
    void initBlacklistExcludeClass(Set<String> BLACKLIST_EXCLUDE_CLASS_SET) {
        setAdd(BLACKLIST_EXCLUDE_CLASS_SET, "kd.bos.entity.plugin.support.core.SerializableTypeWrapper$TypeProxyInvocationHandler");
        setAdd(BLACKLIST_EXCLUDE_CLASS_SET, "org.springframework.core.SerializableTypeWrapper$TypeProxyInvocationHandler");
        // 添加配置的自定义白名单类(从配置动态读取)
        String configBlacklistExcludeClass = ConfigurationUtil.getString(BLACKLIST_EXCLUDE_CLASS_KEY);
        if (StringUtils.isNotEmpty(configBlacklistExcludeClass)) {
            String[] tempArray = configBlacklistExcludeClass.split(",");
            for (String tempClass : tempArray) {
                setAdd(BLACKLIST_EXCLUDE_CLASS_SET, tempClass);
            }
        }
    }

    /**
     * Entries are plain startsWith prefixes with no dot boundary: "com.sun" matches
     * "com.sun.rowset.JdbcRowSetImpl" and also a name such as "com.sunrise.Foo".
     */
    void initBlacklistPackage(Set<String> BLACKLIST_PACKAGE_SET) {
        setAdd(BLACKLIST_PACKAGE_SET, "sun.rmi");
        setAdd(BLACKLIST_PACKAGE_SET, "com.sun");
        setAdd(BLACKLIST_PACKAGE_SET, "org.apache.xbean");
        setAdd(BLACKLIST_PACKAGE_SET, "org.apache.commons.beanutils");
        setAdd(BLACKLIST_PACKAGE_SET, "org.apache.commons.collections");
        setAdd(BLACKLIST_PACKAGE_SET, "org.springframework.beans.factory.config");
        setAdd(BLACKLIST_PACKAGE_SET, "org.springframework.aop");
        setAdd(BLACKLIST_PACKAGE_SET, "org.springframework.cache.interceptor");
        setAdd(BLACKLIST_PACKAGE_SET, "com.mchange.v2.c3p0");
        // 添加配置的自定义黑名单包
        String configBlacklistPackage = System.getProperty(BLACKLIST_PACKAGE_KEY);
        if (configBlacklistPackage != null && !configBlacklistPackage.trim().isEmpty()) {
            String[] tempArray = configBlacklistPackage.split(",");
            for (String tempPackage : tempArray) {
                setAdd(BLACKLIST_PACKAGE_SET, tempPackage);
            }
        }
    }

    /**
     * Same prefix rule as the blacklist packages, but the values come from ConfigurationUtil
     * rather than system properties, so they can change at runtime through the listener.
     */
    void initBlacklistExcludePackage(Set<String> BLACKLIST_EXCLUDE_PACKAGE_SET) {
        setAdd(BLACKLIST_EXCLUDE_PACKAGE_SET, "com.alibaba.fastjson");
        setAdd(BLACKLIST_EXCLUDE_PACKAGE_SET, "com.huawei.shade.com.alibaba.fastjson");
        setAdd(BLACKLIST_EXCLUDE_PACKAGE_SET, "org.springframework.aop.framework");
        // 添加配置的自定义黑名单忽略包
        String configBlacklistExcludePackage = ConfigurationUtil.getString(BLACKLIST_EXCLUDE_PACKAGE_KEY);
        if (StringUtils.isNotEmpty(configBlacklistExcludePackage)) {
            String[] tempArray = configBlacklistExcludePackage.split(",");
            for (String tempPackage : tempArray) {
                setAdd(BLACKLIST_EXCLUDE_PACKAGE_SET, tempPackage);
            }
        }
    }

    /**
     * Entries are regular expressions applied with String.matches, which must match the whole
     * name: ".*Factory$" matches "a.b.BeanFactory" but not "a.b.FactoryBean". A configured entry
     * that is not a valid regex is stored as is and throws PatternSyntaxException only when a
     * check uses it.
     */
    void initBlacklistStrictModeClass(Set<String> BLACKLIST_STRICTMODE_CLASS_SET) {
        setAdd(BLACKLIST_STRICTMODE_CLASS_SET, ".*Transformer$");
        setAdd(BLACKLIST_STRICTMODE_CLASS_SET, ".*InvocationHandler$");
        setAdd(BLACKLIST_STRICTMODE_CLASS_SET, ".*Comparator$");
        setAdd(BLACKLIST_STRICTMODE_CLASS_SET, ".*Factory$");
        setAdd(BLACKLIST_STRICTMODE_CLASS_SET, ".*Jndi.*");
        setAdd(BLACKLIST_STRICTMODE_CLASS_SET, ".*Remote.*");
        setAdd(BLACKLIST_STRICTMODE_CLASS_SET, ".*Proxy$");

        // 添加配置的自定义黑名单类
        String configBlacklistStrictmodeClass = System.getProperty(BLACKLIST_STRICTMODE_CLASS_KEY);
        if (configBlacklistStrictmodeClass != null && !configBlacklistStrictmodeClass.trim().isEmpty()) {
            String[] tempArray = configBlacklistStrictmodeClass.split(",");
            for (String tempClass : tempArray) {
                setAdd(BLACKLIST_STRICTMODE_CLASS_SET, tempClass);
            }
        }
    }

    /**
     * Compared by exact name with the interfaces a class declares directly; interfaces reached
     * through a superclass or a superinterface are not examined.
     */
    void initBlacklistStrictModeInterface(Set<String> BLACKLIST_STRICTMODE_INTERFACE_SET) {
        setAdd(BLACKLIST_STRICTMODE_INTERFACE_SET, "java.lang.reflect.InvocationHandler");
        // proxy相关的
        setAdd(BLACKLIST_STRICTMODE_INTERFACE_SET, "net.sf.cglib.proxy.Factory");
        setAdd(BLACKLIST_STRICTMODE_INTERFACE_SET, "net.sf.cglib.proxy.MethodInterceptor");
        setAdd(BLACKLIST_STRICTMODE_INTERFACE_SET, "org.springframework.cglib.proxy.Factory");
        setAdd(BLACKLIST_STRICTMODE_INTERFACE_SET, "org.springframework.cglib.proxy.MethodInterceptor");
        setAdd(BLACKLIST_STRICTMODE_INTERFACE_SET, "javassist.util.proxy.ProxyObject");
        setAdd(BLACKLIST_STRICTMODE_INTERFACE_SET, "javassist.util.proxy.MethodHandler");
        setAdd(BLACKLIST_STRICTMODE_INTERFACE_SET, "org.apache.ibatis.javassist.util.proxy.ProxyObject");
        setAdd(BLACKLIST_STRICTMODE_INTERFACE_SET, "org.apache.ibatis.javassist.util.proxy.MethodHandler");
        setAdd(BLACKLIST_STRICTMODE_INTERFACE_SET, "org.hibernate.proxy.HibernateProxy");
        setAdd(BLACKLIST_STRICTMODE_INTERFACE_SET, "org.hibernate.collection.spi.PersistentCollection");
        setAdd(BLACKLIST_STRICTMODE_INTERFACE_SET, "javax.naming.Reference");
        setAdd(BLACKLIST_STRICTMODE_INTERFACE_SET, "javax.naming.spi.ObjectFactory");
        setAdd(BLACKLIST_STRICTMODE_INTERFACE_SET, "java.rmi.Remote");

        // 添加配置的自定义黑名单接口
        String configBlacklistStrictmodeInterface = System.getProperty(BLACKLIST_STRICTMODE_INTERFACE_KEY);
        if (configBlacklistStrictmodeInterface != null && !configBlacklistStrictmodeInterface.trim().isEmpty()) {
            String[] tempArray = configBlacklistStrictmodeInterface.split(",");
            for (String tempInterface : tempArray) {
                setAdd(BLACKLIST_STRICTMODE_INTERFACE_SET, tempInterface);
            }
        }
    }

    /**
     * Null and blank entries are skipped and the rest stored trimmed; duplicates collapse because
     * the targets are sets.
     */
    void setAdd(Set<String> set, String classNameOrPackage) {
        if (classNameOrPackage == null || classNameOrPackage.trim().isEmpty()) {
            return;
        }
        set.add(classNameOrPackage.trim());
    }

    /*
     * 是否属于排除的黑名单,主要是:
     * 整体设计包括,如果根据上面的黑名单检查,没得到结果.则到strictMode的检查,这个时候对这个名单进行来判断是否排除,因为这个名单中有一些正式的使用,所以主要是用来排除避
     * 免相关设定里面刚好冲突报错的情况到.
     * 具体可以跟已到的有代理fastjson. 都属于被当做危险类排除
     */
    public synchronized boolean isBlacklistExclude(String className) {
        // 先查是不是已经有缓存,有缓存就直接放回
        Boolean flag = CACHE_CLASSNAME_EXCLUDE_MAP.get(className);
        if (flag != null) {
            return flag;
        }

        // Both true and false results are cached. The listeners' clear runs under the same lock,
        // so the next lookup after a change recomputes against the new sets.
        flag = checkBlacklistExclude(className);
        CACHE_CLASSNAME_EXCLUDE_MAP.put(className, flag);
        return flag;
    }

    /**
     * Exact names first, then prefixes. A null name reaches startsWith and throws
     * NullPointerException, because the package set always holds at least its three built-in
     * prefixes. None of the blacklist checks here consults this method.
     */
    boolean checkBlacklistExclude(String className) {
        // 检查是否在排除的危险类名里面,在的话放回true,返回不是危险的类
        if (BLACKLIST_EXCLUDE_CLASS_SET.contains(className)) {
            return true;
        }
        // 检查是否在忽略的包里面,在的话也忽略,放回true
        for (String packagePrefix : BLACKLIST_EXCLUDE_PACKAGE_SET) {
            if (className.startsWith(packagePrefix)) {
                return true;
            }
        }

        // 都没有,那我就返回false,
        return false;
    }

    /**
     * Unlike isBlacklistExclude, this method is not synchronized; the cache is read, computed and
     * written without a lock.
     */
    public boolean isBlacklist(Class<?> clazz) {
        // 类名称
        String className = clazz.getName();
        // 先查是不是有缓存,有的话快速返回
        Boolean flag = CACHE_CLASS_ISBLACKLIST_MAP.get(className);
        if (flag != null) {
            if (flag) {
                // The SecurityException is the last argument, so SLF4J logs it as the throwable
                // with its stack trace instead of using it for a placeholder.
                LOGGER.error("Dangerous,check blacklist class:{}", className, new SecurityException("Blacklisted class detected: " + className));
            }
            return flag;
        }

        // If a configured strict pattern is invalid, checkBlacklist throws PatternSyntaxException
        // and nothing is cached for this name.
        flag = checkBlacklist(clazz);
        if (flag) {
            LOGGER.error("Dangerous,check blacklist class:{}", className, new SecurityException("Blacklisted class detected: " + className));
        }
        CACHE_CLASS_ISBLACKLIST_MAP.put(className, flag);
        return flag;
    }

    /**
     * Order matters only for speed; any hit returns true. The exact set is tested, then package
     * prefixes, then the outer name of a nested class, and last the strict patterns and
     * interfaces.
     */
    boolean checkBlacklist(Class<?> clazz) {
        String className = clazz.getName();

        // 第一优先,简单快速的处理,判断包名,名称有没有在黑名单中,简单的排除掉
        if (BLACKLIST_CLASS_SET.contains(className)) {
            return true;
        }

        for (String packagePrefix : BLACKLIST_PACKAGE_SET) {
            if (className.startsWith(packagePrefix)) {
                return true;
            }
        }

        // 如果class是 内部类命名 带$,也同样判断一遍
        if (className.contains("$")) {
            // Cuts at the first '$', so "a.B$C$D" gives "a.B". For example
            // "org.codehaus.groovy.runtime.MethodClosure$1" yields
            // "org.codehaus.groovy.runtime.MethodClosure", which is in the exact set.
            String outerClassName = className.substring(0, className.indexOf('$'));
            // The outer name is not re-tested against package prefixes, because it starts with the
            // same text as the full name already tested above.
            if (BLACKLIST_CLASS_SET.contains(outerClassName)) {
                return true;
            }

            // 开启了严格模式,则严格模式下的
            if (strictMode) {
                // For a nested class in strict mode, the outer name is tested against the patterns
                // first; the nested class's own name and its interfaces are tested below.
                if (isClassStrictMode(outerClassName)) {
                    // Only the outer name is tested here and only by pattern; when it fails,
                    // control falls through to the full-name test below.
                    return true;
                }
            }

        }

        // 严格模式,剩下的,做一个严格监测. 代理有关的对象, java jndi等对象
        if (strictMode) {
            // Tests the full name against the patterns, then the directly declared interfaces.
            return isClassStrictMode(clazz);
        }

        // Reached only with strict mode off and no exact, prefix or outer-name hit.
        return false;
    }

    /**
     * Works from the name alone, so it cannot test interfaces. In strict mode "x.y.MyFactory"
     * returns false here, while isBlacklist(Class) for a class of that name returns true through
     * the ".*Factory$" pattern.
     */
    public boolean isBlacklist(String className) {
        // 先查是不是有缓存,有的话快速返回
        Boolean flag = CACHE_CLASSNAME_ISBLACKLIST_MAP.get(className);
        if (flag != null) {
            if (flag) {
                LOGGER.error("Dangerous,check blacklist class:{}", className, new SecurityException("Blacklisted class detected: " + className));
            }
            return flag;
        }

        // Pattern errors surface from checkBlacklist just as in the Class path, leaving the cache
        // untouched.
        flag = checkBlacklist(className);
        if (flag) {
            LOGGER.error("Dangerous,check blacklist class:{}", className, new SecurityException("Blacklisted class detected: " + className));
        }
        CACHE_CLASSNAME_ISBLACKLIST_MAP.put(className, flag);
        return flag;
    }

    boolean checkBlacklist(String className) {
        // 第一优先,简单快速的处理,判断包名,名称有没有在黑名单中,简单的排除掉
        if (BLACKLIST_CLASS_SET.contains(className)) {
            return true;
        }

        for (String packagePrefix : BLACKLIST_PACKAGE_SET) {
            if (className.startsWith(packagePrefix)) {
                return true;
            }
        }

        // 如果class是 内部类命名 带$,也同样判断一遍
        if (className.contains("$")) {
            // Same first-'$' cut as the Class version.
            String outerClassName = className.substring(0, className.indexOf('$'));
            if (BLACKLIST_CLASS_SET.contains(outerClassName)) {
                return true;
            }

            // 开启了严格模式,则严格模式下的
            if (strictMode) {
                // Returns the pattern result for the outer name directly; the full nested name is
                // never pattern-tested. For example "x.Outer$InnerProxy" gives "x.Outer", which
                // matches no built-in pattern, so the answer is false.
                return isClassStrictMode(outerClassName);
            }
        }
        // Names without '$' get no strict-mode test in this path, whatever the setting.
        return false;
    }

    /**
     * A class named "a.Handler" that declares java.lang.reflect.InvocationHandler is caught by the
     * interface loop, even though its name does not end in "InvocationHandler".
     */
    boolean isClassStrictMode(Class<?> clazz) {
        for (String pattern : BLACKLIST_STRICTMODE_CLASS_SET) {
            // getName includes '$' for nested classes, so "a.B$Proxy" ends in "Proxy" and matches
            // ".*Proxy$". String.matches compiles the pattern again on each call.
            if (clazz.getName().matches(pattern)) {
                return true;
            }
        }

        // getInterfaces lists only interfaces named in this class's own declaration, in
        // declaration order; an empty array leaves the result false.
        for (Class<?> itf : clazz.getInterfaces()) {
            if (BLACKLIST_STRICTMODE_INTERFACE_SET.contains(itf.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The name-only counterpart: it tests the regex patterns and nothing else, since no interface
     * information is available.
     */
    boolean isClassStrictMode(String className) {
        for (String pattern : BLACKLIST_STRICTMODE_CLASS_SET) {
            if (className.matches(pattern)) {
                return true;
            }
        }

        return false;
    }
}
