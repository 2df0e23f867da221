/*
 * Declares one callback that receives two float values, frame and m_frames.
 */
package o

interface BaseRequestDelegate {

    fun read(frame: Float, m_frames: Float)

}
