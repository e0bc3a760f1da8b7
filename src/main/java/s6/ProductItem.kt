package s6

/** One subscription plan as the sheet lists it: its title, price and offer index. */
class ProductItem(val title: String, val price: String, val index: Int)
