package o;

public class FolderElement extends XmlElement
{
	public FolderElement(String log,String objectID,FolderElement parent) { super(log,objectID,parent); }
	
	/**
	 * Private, so reading goes through read(), which also consumes the element's children.
	 */
	private FolderElement(XmlSource xpp,Transformer transformer) { super(xpp,transformer); }
	
	public static FolderElement read(XmlSource xpp,Transformer transformer) {
		FolderElement tree=new FolderElement(xpp,transformer);
		// handle child start tags (2) until the closing "Folder" end tag (3) or the end of the document (1)
		for(;;) {
			switch(xpp.getParser().next()) {
				case 2:tree.write(xpp.getParser().getName(),xpp);break;
				// The name match ignores case, so </folder> also ends the element.
				case 3:if(xpp.getParser().getName().equalsIgnoreCase("Folder"))return tree;break;
				case 1:return tree;
				default:break;
			}
		}
	}
}
