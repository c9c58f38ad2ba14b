/*
 * Callback interface that reports a rotation step `dt` together with an x, y point.
 */
package net.torromex.smartclass.teacher.common.photoview;

interface OnRotateListener {
    void onRotate(float dt, float x, float y);
}
