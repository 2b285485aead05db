package com.almetix.iappoffice;

/**
 * Shared constants of the signing module; the dialogs implement it, none of its members is read.
 */
public interface constant {
}
