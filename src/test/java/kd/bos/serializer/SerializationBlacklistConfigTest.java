/*
 * Unit tests pin down how SerializationBlacklistConfig answers its three checks: by loaded class,
 * by name alone, and by exclude name. Settings come from system properties that a config reads
 * when it is built, so each test sets its properties first and then builds a fresh config. Changes
 * made through ConfigurationUtil.setString reach a config that already exists. Every property a
 * test touches is recorded before its first change and put back after the test, so settings do not
 * leak between tests. The helper classes at the end provide an InvocationHandler declared
 * directly, one inherited through a superclass, and one on a nested class.
 */
package kd.bos.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.UIDefaults;

import kd.bos.util.ConfigurationUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SerializationBlacklistConfigTest {

    /**
     * Holds the original value of each touched property, null when it was unset; only the first
     * change per key is recorded, so the restore brings back the value from before the test.
     */
    private final Map<String, String> savedProperties = new HashMap<>();

    /** Sets a system property; restored after the test. */
    private void setProperty(String key, String value) {
        if (!savedProperties.containsKey(key)) {
            savedProperties.put(key, System.getProperty(key));
        }
        System.setProperty(key, value);
    }

    @AfterEach
    void restoreProperties() {
        // Restores through ConfigurationUtil rather than System.setProperty: a null saved value
        // clears the property instead of throwing, and listeners of any live config hear the
        // change.
        savedProperties.forEach((key, value) -> ConfigurationUtil.setString(key, value));
    }

    @Test
    void checksLoadedClass() throws Exception {
        SerializationBlacklistConfig config = new SerializationBlacklistConfig();
        assertTrue(config.isBlacklist(Runtime.class));
        // Loaded by name, so the test needs no compile-time reference to that type.
        assertTrue(config.isBlacklist(Class.forName("com.sun.rowset.JdbcRowSetImpl")));
        assertTrue(config.isBlacklist(UIDefaults.ProxyLazyValue.class));
        // Nested classes: their own name and interfaces count, not only the outer name.
        assertTrue(config.isBlacklist(NestedHandler.class));
        // Not accessible from here, so it is loaded by its binary name with '$'.
        assertTrue(config.isBlacklist(Class.forName("java.util.concurrent.Executors$DefaultThreadFactory")));
        assertFalse(config.isBlacklist(ArrayList.class));
    }

    @Test
    void checksClassName() {
        SerializationBlacklistConfig config = new SerializationBlacklistConfig();
        assertTrue(config.isBlacklist("java.lang.Runtime"));
        // Matches by package prefix, so any name under com.sun counts.
        assertTrue(config.isBlacklist("com.sun.anything.Here"));
        // The name is cut at the first '$', so java.lang.Runtime decides.
        assertTrue(config.isBlacklist("java.lang.Runtime$Version$Inner"));
        assertFalse(config.isBlacklist("java.util.ArrayList"));
    }

    @Test
    void checksExclude() {
        // The trailing ', ' yields a blank piece that is dropped; the leading space of ' x.y' is
        // trimmed.
        setProperty("serialization.blacklist.exclude.class", "a.b.Excluded, ");
        setProperty("serialization.blacklist.exclude.package", " x.y");
        SerializationBlacklistConfig config = new SerializationBlacklistConfig();
        // True with no property naming it, so the config keeps exclude entries of its own beside
        // the configured ones.
        assertTrue(config.isBlacklistExclude("com.alibaba.fastjson.JSON"));
        assertTrue(config.isBlacklistExclude("org.springframework.core.SerializableTypeWrapper$TypeProxyInvocationHandler"));
        assertTrue(config.isBlacklistExclude("a.b.Excluded"));
        // x.y acts as a package prefix, so any class under it is excluded.
        assertTrue(config.isBlacklistExclude("x.y.Z"));
        assertFalse(config.isBlacklistExclude("java.util.ArrayList"));
    }

    // The false answers are cached first, so the listeners must clear the cache.
    @Test
    void excludeListsChangeWhileRunning() {
        // Both lists start empty, so the first answers are false and get cached.
        setProperty("serialization.blacklist.exclude.class", "");
        setProperty("serialization.blacklist.exclude.package", "");
        SerializationBlacklistConfig config = new SerializationBlacklistConfig();
        assertFalse(config.isBlacklistExclude("a.b.Later"));
        assertFalse(config.isBlacklistExclude("p.q.Later"));

        ConfigurationUtil.setString("serialization.blacklist.exclude.class", "a.b.Later");
        assertTrue(config.isBlacklistExclude("a.b.Later"));
        ConfigurationUtil.setString("serialization.blacklist.exclude.package", "p.q");
        assertTrue(config.isBlacklistExclude("p.q.Later"));
        assertTrue(config.isBlacklistExclude("a.b.Later"));

        // Null clears the property; the class list empties while the package entry p.q stays.
        ConfigurationUtil.setString("serialization.blacklist.exclude.class", null);
        assertFalse(config.isBlacklistExclude("a.b.Later"));
        // Exclude entries the config holds on its own survive clearing the configured list.
        assertTrue(config.isBlacklistExclude("com.alibaba.fastjson.JSON"));
    }

    // Padded pieces are trimmed and blank ones dropped.
    @Test
    void configuredAtStartUp() {
        // Splitting gives ArrayList and HashMap; the blank piece between the commas is dropped.
        setProperty("serialization.blacklist.class", " java.util.ArrayList , ,java.util.HashMap");
        setProperty("serialization.blacklist.package", "org.example. , ");
        // The pattern ends in the regex anchor $, so it matches names that end in Widget.
        setProperty("serialization.blacklist.strictmode.class", ".*Widget$, ");
        setProperty("serialization.blacklist.strictmode.interface", " java.lang.Runnable ,,");
        SerializationBlacklistConfig config = new SerializationBlacklistConfig();
        assertTrue(config.isBlacklist("java.util.ArrayList"));
        assertTrue(config.isBlacklist(HashMap.class));
        assertTrue(config.isBlacklist("org.example.Anything"));
        // Cut at the first '$' to a.Widget, which matches the pattern, because nested names get
        // the patterns.
        assertTrue(config.isBlacklist("a.Widget$Part"));
        // Thread declares Runnable directly, and the configured strict interface list names
        // Runnable.
        assertTrue(config.isBlacklist(Thread.class));
        assertFalse(config.isBlacklist("java.util.TreeMap"));
        // Without a '$', a name alone skips the patterns, so the would-be match does not count.
        assertFalse(config.isBlacklist("a.Widget"));
    }

    @Test
    void strictModeFromProperty() {
        // 'yes' is not read as on while 'TRUE' is, so letter case does not matter but the word
        // does.
        setProperty("serialization.blacklist.strictmode.enable", "yes");
        // A new config is built for each value because the setting is read when the config is
        // constructed.
        assertFalse(new SerializationBlacklistConfig().isBlacklist(javax.net.SocketFactory.class));
        setProperty("serialization.blacklist.strictmode.enable", "TRUE");
        assertTrue(new SerializationBlacklistConfig().isBlacklist(javax.net.SocketFactory.class));
    }

    @Test
    void strictModeOnAndOff() {
        // Two configs side by side show which checks depend on strict mode.
        SerializationBlacklistConfig strict = new SerializationBlacklistConfig(true);
        SerializationBlacklistConfig loose = new SerializationBlacklistConfig(false);
        // Class without '$': patterns, then directly declared interfaces.
        assertTrue(strict.isBlacklist(javax.net.SocketFactory.class));
        assertTrue(strict.isBlacklist(DeclaresHandler.class));
        assertFalse(loose.isBlacklist(javax.net.SocketFactory.class));
        assertFalse(loose.isBlacklist(DeclaresHandler.class));
        // Names alone get the patterns only when nested.
        assertFalse(strict.isBlacklist("a.b.MyFactory"));
        // Cut to a.b.MyFactory, which a strict-mode pattern matches.
        assertTrue(strict.isBlacklist("a.b.MyFactory$Inner"));
        assertFalse(loose.isBlacklist("a.b.MyFactory$Inner"));
        // Exact and prefix lists apply with strict mode off.
        assertTrue(loose.isBlacklist(Runtime.class));
        // Cut to sun.rmi.Anything, which a prefix entry matches with strict mode off.
        assertTrue(loose.isBlacklist("sun.rmi.Anything$Inner"));
    }

    @Test
    void onlyDirectlyDeclaredInterfacesCount() {
        SerializationBlacklistConfig config = new SerializationBlacklistConfig(true);
        assertTrue(config.isBlacklist(DeclaresHandler.class));
        // InvocationHandler reaches InheritsHandler only through its superclass, so the interface
        // check misses it.
        assertFalse(config.isBlacklist(InheritsHandler.class));
    }

    @Test
    void nestedClassIsJudgedByItsOuterName() {
        SerializationBlacklistConfig config = new SerializationBlacklistConfig(true);
        // A name alone is cut at the first '$': the outer name decides, not the nested name.
        assertFalse(config.isBlacklist("a.b.Plain$SomeProxy"));
        assertTrue(config.isBlacklist("a.b.SomeProxy$Plain$Deeper"));
        // Cut to javax.swing.UIDefaults, which is blacklisted.
        assertTrue(config.isBlacklist("javax.swing.UIDefaults$A$B"));
    }

    @Test
    void classAndNameChecksKeepSeparateCaches() {
        SerializationBlacklistConfig config = new SerializationBlacklistConfig(true);
        String name = DeclaresHandler.class.getName();
        // A name alone has no interfaces to check and no '$' for the patterns, so the answer is
        // false.
        assertFalse(config.isBlacklist(name));
        assertTrue(config.isBlacklist(DeclaresHandler.class));
        // Still false after the class check said true, so the class answer is not reused for the
        // name.
        assertFalse(config.isBlacklist(name));
    }

    @Test
    void everyBlacklistedAnswerIsLogged() {
        SerializationBlacklistConfig config = new SerializationBlacklistConfig();
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush writes each message into the buffer as it is printed; the finally block
        // restores System.err even when a call throws.
        System.setErr(new PrintStream(captured, true));
        try {
            // The second call of each Runtime pair repeats an answer already given and must still
            // log, giving four of each message; the ArrayList calls add none.
            config.isBlacklist(Runtime.class);
            config.isBlacklist(Runtime.class);
            config.isBlacklist("java.lang.Runtime");
            config.isBlacklist("java.lang.Runtime");
            config.isBlacklist(ArrayList.class);
            config.isBlacklist("java.util.ArrayList");
        } finally {
            System.setErr(err);
        }
        String log = captured.toString();
        // With limit -1, split keeps trailing empty pieces, so pieces minus one counts every
        // occurrence: "a X b X" split on X gives three pieces, which means two matches.
        assertEquals(4, log.split("Dangerous,check blacklist class:java.lang.Runtime", -1).length - 1, log);
        assertEquals(4, log.split("SecurityException: Blacklisted class detected", -1).length - 1, log);
    }

    /**
     * Nested and implementing InvocationHandler directly; its binary name contains '$'.
     */
    static class NestedHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            return null;
        }
    }
}

/**
 * Declares InvocationHandler itself and has no '$' in its name, so only the class check flags it,
 * through its interfaces.
 */
class DeclaresHandler implements InvocationHandler {
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        return null;
    }
}

/**
 * Gets InvocationHandler only by inheritance, which the interface check does not follow.
 */
class InheritsHandler extends DeclaresHandler {
}
