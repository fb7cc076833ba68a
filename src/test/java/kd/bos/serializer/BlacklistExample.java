/*
 * Runs the checks of one config against each argument and prints one result line per argument.
 */
package kd.bos.serializer;

/**
 * Example caller: for each class name given, prints isBlacklist(String), isBlacklistExclude and,
 * when the name loads, isBlacklist(Class).
 */
public class BlacklistExample {

    public static void main(String[] args) {
        // With no arguments it prints usage and builds no config.
        if (args.length == 0) {
            System.out.println("usage: BlacklistExample <class name>...");
            return;
        }
        SerializationBlacklistConfig config = new SerializationBlacklistConfig();
        for (String name : args) {
            String line = name + " isBlacklist(String)=" + config.isBlacklist(name)
                    + " isBlacklistExclude=" + config.isBlacklistExclude(name);
            try {
                // With initialize set to false, the class loads without running its static
                // initializers, so checking a name runs none of that class's code.
                line += " isBlacklist(Class)=" + config.isBlacklist(Class.forName(name, false, BlacklistExample.class.getClassLoader()));
            } catch (ClassNotFoundException e) {
                line += " isBlacklist(Class)=(not loadable)";
            }
            System.out.println(line);
        }
    }
}
