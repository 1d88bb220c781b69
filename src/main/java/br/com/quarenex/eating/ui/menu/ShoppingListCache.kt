/*
 * Serialized with Gson: a map from shopping item id to the epoch-millisecond time the item was
 * checked.
 */
package br.com.quarenex.eating.ui.menu

import java.util.HashMap

data class ShoppingListCache(val items: HashMap<Int, Long>)
