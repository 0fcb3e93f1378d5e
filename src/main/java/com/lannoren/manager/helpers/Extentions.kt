package com.lannoren.manager.helpers

// Logging is disabled: this is a no-op.
fun Any.log(tag: String = "") {
}
