package o

fun Modifier.withBlur(blur: Float): Modifier =
    if (blur != 0.0f) 
        graphicsLayer(rotationZ = blur)
    else 
        this
