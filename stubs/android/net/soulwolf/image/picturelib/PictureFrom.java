/*
 * Stand-in for the picture picker library's PictureFrom (not served by any registry here):
 * where PictureProcess takes pictures from.
 */
package net.soulwolf.image.picturelib;

public enum PictureFrom {
    CAMERA,
    GALLERY
}
