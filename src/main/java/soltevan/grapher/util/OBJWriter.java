package soltevan.grapher.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.media.j3d.Node;

public class OBJWriter {
	public OBJWriter(File f) throws FileNotFoundException {}
	public void writeNode(Node n) throws IOException {}
	public void close() throws IOException {}
}
