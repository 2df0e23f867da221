package app

/**
 * The parameters that the content block of the immersive mode ([ImmersiveModeHolder]) gets.
 */
interface ImmersiveModeParams
