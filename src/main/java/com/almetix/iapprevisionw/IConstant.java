package com.almetix.iapprevisionw;

/**
 * Constants shared by the revision dialogs; none is read so far.
 */
public interface IConstant {
}
