package app

/** Base type of a block of content. */
interface ContentBlock
