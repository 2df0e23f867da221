package o;

/**
 * A message or its builder, as the message holders (o/EmptyFlagHolder.java,
 * o/EmptyMessageHolder.java, o/EmptyValueHolder.java) name it; they add no members.
 */
interface MessageOrBuilder {
}
