/*
 * An empty class with no members or behaviour.
 */
package com.gallero.bibliacore.modelo

class Usuario
