/* Stand-in for CameraView's controls (see CameraView.kt). */
package com.otaliastudios.cameraview.controls

enum class Facing { BACK, FRONT }

enum class Flash { OFF, ON, AUTO }
