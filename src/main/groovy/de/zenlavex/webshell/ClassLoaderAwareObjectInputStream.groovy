package de.zenlavex.webshell

/**
 * ObjectInputStream that resolves the classes of the objects it reads through the given class loader.
 */
class ClassLoaderAwareObjectInputStream extends ObjectInputStream {
    private final ClassLoader classLoader

    ClassLoaderAwareObjectInputStream(InputStream input, ClassLoader classLoader) {
        super(input)
        this.classLoader = classLoader
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass description) throws IOException, ClassNotFoundException {
        try {
            return Class.forName(description.name, false, classLoader)
        } catch (ClassNotFoundException e) {
            return super.resolveClass(description)
        }
    }
}
