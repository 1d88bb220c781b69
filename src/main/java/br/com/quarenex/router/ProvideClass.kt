/*
 * Resolves class names to Class objects through reflection, caching each class it finds under its
 * name.
 */
package br.com.quarenex.router

object ProvideClass {
    private val classMap: MutableMap<String, Class<*>> = mutableMapOf()

    private inline fun <reified T> Any?.castOrNUll(): T? = this as? T

    fun <T> loadClass(id: String): Class<out T>? {
        return classMap.getOrPut(id) {
            try {
                Class.forName(id)
            } catch (e: ClassNotFoundException) {
                // This returns from loadClass itself, so a missing class is not cached and is
                // looked up again on the next call.
                return null
            }
        }.castOrNUll<Class<out T>>()
    }
}
