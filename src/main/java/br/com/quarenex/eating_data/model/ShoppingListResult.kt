package br.com.quarenex.eating_data.model

/** The week's shopping list; description may hold HTML. */
class ShoppingListResult(
    val date: String?,
    val title: String?,
    val description: String?,
    val categories: List<ShoppingListCategory>?
)

class ShoppingListCategory(val title: String?, val items: List<ShoppingListItem>?)

/** An item to buy; its ticks are kept by id. */
class ShoppingListItem(val id: Int?, val title: String?, val quantity: String?, val options: String?)
