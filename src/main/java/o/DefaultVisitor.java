/*
 * Routes each node visit to visitDefault, which returns null, so a subclass can override that one
 * method as a catch-all or override single visit methods. Block and inline visits are cast up and
 * passed to visit(ElementNode), so overriding it also covers them unless they are overridden
 * themselves.
 */
package o;

/**
 * A visitor base implementation that passes the visited nodes to its default visit method.
 */
public class DefaultVisitor<R,D> implements Visitor2<R,D> {

	/**
	 * Fallback visit method.
	 *
	 * @param item the item
	 * @param data additional data
	 *
	 * @return result, <code>null</code> by default
	 */
	public R visitDefault(Node item, D data) {
		return null;
	}

	public R visit(DocumentNode item, D data) {
		return visitDefault(item, data);
	}

	@Override
	public R visit(ElementNode item, D data) {
		return visitDefault(item, data);
	}

	@Override
	public R visitText(TextNode item, D data) {
		return visitDefault(item, data);
	}

	@Override
	public R visitComment(CommentNode item, D data) {
		return visitDefault(item, data);
	}

	@Override
	public R visitAttribute(AttributeNode item, D data) {
		return visitDefault(item, data);
	}

	@Override
	public R visitLiteral(LiteralNode item, D data) {
		return visitDefault(item, data);
	}

	@Override
	public R visitReference(ReferenceNode item, D data) {
		return visitDefault(item, data);
	}

	@Override
	public R visitDeclaration(DeclarationNode item, D data) {
		return visitDefault(item, data);
	}

	@Override
	public R visit(BlockNode item, D data) {
		// The cast is needed: without it, Java picks visit(BlockNode) again and the method
		// recurses until the stack overflows.
		return visit((ElementNode) item, data);
	}

	@Override
	public R visitSection(SectionNode item, D data) {
		// Java picks the most specific visit overload for the static type SectionNode.
		return visit(item, data);
	}

	@Override
	public R visitParagraph(ParagraphNode item, D data) {
		return visit(item, data);
	}

	@Override
	public R visitHeading(HeadingNode item, D data) {
		return visit(item, data);
	}

	@Override
	public R visit(InlineNode item, D data) {
		// Cast for the same reason as in visit(BlockNode): it stops the call from resolving back
		// to this method.
		return visit((ElementNode) item, data);
	}

	@Override
	public R visitEntity(EntityNode item, D data) {
		return visitDefault(item, data);
	}
}
