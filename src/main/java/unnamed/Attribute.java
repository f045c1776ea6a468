/*
 * Reads one attribute record: a variable-length index, then a value whose encoding depends on
 * properties[index].kind. Only int values, narrowed to short, and boolean values are kept. On an
 * IOException the partly filled attribute is still returned.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

final class Attribute{
	short nameIndex;
	//value based on type
	short value;
	boolean enabled;

static Attribute read(DataInputStream dis,ResourceEntry[] properties){
	Attribute result=new Attribute();
	
	try{
		//attribute id
		result.nameIndex=(short)MathUtil.readVarInt(dis);

		//read data value based on bound type
		switch (properties[result.nameIndex].kind) {
			case 0:
				//string value is read but not kept
				String t = dis.readUTF();
				t.intern();
				break;
			case 1:
				result.value = (short)dis.readInt();
				break;
			case 2:
				result.enabled = dis.readBoolean();
				break;
			default:
				break;
		}
	}catch(IOException ex){
		ex.printStackTrace();
	}


	return result;
}
}
