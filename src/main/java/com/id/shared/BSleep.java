package com.id.shared;

/**
 * Same as Sleep.
 */
public class BSleep extends Sleep {
}
