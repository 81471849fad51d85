package com.zendelor;

/**
 * Empty holder. Its only content is the nested permission class.
 */
public final class Manifest {
}
