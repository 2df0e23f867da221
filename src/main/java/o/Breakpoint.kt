package o

/**
 * A breakpoint of a [PiecewiseZoomCurve]: at the input ratio [threshold] the curve gives [output];
 * between two breakpoints the output is interpolated linearly.
 */
class Breakpoint(val threshold: Float, val output: Float)
