/*
 * Declares a package-private class that has no fields or methods.
 */
package com.alveza.datashire.utility;

class JsonDateValueProcessor {
}
