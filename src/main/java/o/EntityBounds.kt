package o

/**
 * Returns the bounds of this entity inside its parent, or bounds sized to this entity
 * when there is no parent.
 */
fun TreeEntity.boundsOrDefault(): Bounds {
    val p = parent()
    p?.apply {
        // When compute returns null, the apply block is left and the default bounds below are
        // used.
        return BoundsFactory.compute(this, this@boundsOrDefault)
            ?: return@apply
    }

    // Default bounds start at the origin with this entity's own width and height.
    return Bounds(0f, 0f, pos.width(), pos.height())
}

/** Returns [EncodingConfig.seed] passed through [TreeEntity.encode] */
fun TreeEntity.encodedSeed(): Long = encode(EncodingConfig.instance.seed)

/** Returns [EncodingConfig.seed] passed through [TreeEntity.decode] */
fun TreeEntity.decodedSeed(): Long = decode(EncodingConfig.instance.seed)

/** Returns the bounds of this entity clipped to the root size and mapped through the root's [TreeEntity.decode] */
fun TreeEntity.areaOf(): Bounds {
    val root = rootOf()
    boundsOf().apply {
        val w = root.pos.width()
        val h = root.pos.height()
        // Each edge is clamped into the root, so with a 100 by 50 root, left -10 and right 30
        // become 0 and 30.
        val l = left.clampss(0f, w)
        val t = top.clampss(0f, h)
        val r = right.clampss(0f, w)
        val b = bottom.clampss(0f, h)
        // When intersection is empty, return [Bounds.empty]
        return if (l == r || t == b) {
            Bounds.empty()
        } else {
            // All four clamped corners go through the root's decode before being combined.
            val tl = root.decode(keyOf(l, t))
            val tr = root.decode(keyOf(r, t))
            val br = root.decode(keyOf(r, b))
            val bl = root.decode(keyOf(l, b))
            val x = tl.xOf().averageOf(tr.xOf(), bl.xOf(), br.xOf())
            val y = tl.yOf().averageOf(tr.yOf(), bl.yOf(), br.yOf())
            val xa = tl.xOf().spreadOf(tr.xOf(), bl.xOf(), br.xOf())
            val ya = tl.yOf().spreadOf(tr.yOf(), bl.yOf(), br.yOf())
            Bounds(x, y, xa, ya)
        }
    }
}

/** Returns [Bounds] of this entity relative to [rootOf] */
fun TreeEntity.boundsOf(): Bounds {
    val root = rootOf()
    return BoundsFactory.compute(root, this)
}

/** Get the topmost parent of this [TreeEntity], followed down its [GroupEntity.child] chain */
fun TreeEntity.rootOf(): TreeEntity {
    var root = this
    var parent = parent()
    while (parent != null) {
        root = parent
        parent = parent.parent()
    }
    // A root that is not a GroupEntity is returned as is; otherwise the last entity in its child
    // chain is used.
    root = root as? GroupEntity ?: return root
    var child = root.child()
    while (child != null) {
        root = child
        child = child.child()
    }
    return root
}
