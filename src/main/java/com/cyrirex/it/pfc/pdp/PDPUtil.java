package com.cyrirex.it.pfc.pdp;

//This is a simple collection of static utility functions
class PDPUtil
{

	//Lines do draw the array
	private static final String LINE = "  +-----------+-----------+-----------+-----------+";
	private static final String HEAD = "    0123 4567   0123 4567   0123 4567   0123 4567  ";


	//Convert a int to a list of bytes
	public static synchronized byte[] toByteArray(int data, int len) {
		// Big-endian, keeping the low len bytes of data; e.g. 0x1234 with len 2 gives {0x12,
		// 0x34}. Higher bytes are dropped, and len over 4 yields null.
		byte[] b;
		if (len > 4) return null;
		b = new byte[len];
		for (int i = 0; i < len; i++)
			b[i] = (byte) ((data >> (8*(len - (i + 1)))) & 0xff);
		return b;
	}

	//Convert a list of bytes to a int.
	public static synchronized int toInt(byte[] b) {
		// Big-endian inverse of toByteArray; with 4 bytes the top bit becomes the sign. With more
		// than 4, shift counts wrap modulo 32 and bytes overlap.
		int r = 0, l = b.length;
		for (int i = 0; i < l; i++)
			r = (b[i] & 0xff) << (8*(l - (i + 1))) | r;
		return r;
	}


	//This functions gives an array of bytes with the contents of one byte
	//in binary format
	private static synchronized byte[] toBinary(byte b) {
		String binary;
		int length;
		b &= 0xff;
		binary = Integer.toBinaryString(b & 0xff);
		length = binary.length();
		for (int i = 0; i < (8-length); i++)
			binary = "0" + binary; //The binary format is good but not complete. It's
								   //necesarlly to complete in heading length.
		byte[] bytes = binary.getBytes();
		for (int i = 0; i < 8; i++) bytes[i] = (byte) (bytes[i] - 48); //ASCII '0' = 48
		return bytes;
	}

	//Prints b blank byte cells
	private static synchronized void showBlankByte(byte b) {
		// Pads a short final row so the ASCII and hex columns stay aligned.
		while (b != 0) {
			System.out.print("**** **** | ");
			b--;
		}
	}

	//The byte must be an array of 8 values 0/1 in binary format;
	//e.g. 10110001 should be: [1,0,1,1|0,0,0,1]
	private static synchronized void showBinaryByte(byte[] b) {
		if (b.length != 8) {
			System.out.println("ERROR AL IMPRIMIR!!!");
			return;
		}
		System.out.print("" + b[0] + b[1] + b[2] + b[3] +" " + b[4] + b[5] + b[6] + b[7] + " | ");
    }


	//This method shows the content of the packet in an understable format
	public static synchronized void showDatagramContent(byte[] data) {
		// Prints cols = 4 bytes per row as binary cells, then printable characters, then hex; e.g.
		// 6 bytes give one full row and a row of 2 padded with 2 blank cells.
		int data_length = data.length, i, b, max, cols = 4;
		char c;
		String hex_temp;

		//Labels
		System.out.println();
		System.out.println(HEAD);
		for (i = 0; i < data_length; i++) {
			if ((i % cols) == 0) { //ini
				System.out.println();
				System.out.println(LINE);
				System.out.print("  | ");
			} //ini

			//Binairo
			showBinaryByte(toBinary(data[i]));

			if (i+1 == data_length) { //ini
				// (cols - n % cols) % cols blanks: 6 bytes give 2, 8 bytes give 0.
				showBlankByte((byte) ((cols - ((i + 1) % cols)) % cols));
			} //ini

			if (((i + 1) % cols) == 0 || i+1 == data_length) { //end
				// i moves past the row's last byte so that i - max .. i - 1 spans the row. max is
				// the row's byte count, and cols for a full row.
				i++;
				max = i % cols;if (i % cols == 0) max = cols;

				//Caracteres ASCII
				System.out.print(" > ");
				for (b = i - max; b != i; b++) {
					c = (char) data[b];
					// Bytes below 33, including negative ones, print as '.'.
					if (data[b] < 33 || data[b] > 137) c = '.';
					System.out.print(c);
				}
				b = 0;
				while (b < cols - max) {
					System.out.print(" ");
					b++;
				}
				System.out.print(" <"); //end

				//Hexadecimal
				System.out.print("--> ");
				for (b = i - max; b != i; b++) {
					hex_temp = Integer.toHexString(data[b] & 0xff);
					if (hex_temp.length() == 0)
						hex_temp = "00";
					if (hex_temp.length() == 1)
						hex_temp = "0" + hex_temp;
					System.out.print(hex_temp + " ");
				}
				b = 0;
				while (b < cols - max) {
					System.out.print("   ");
					b++;
				}
				System.out.print("<");
				// Restores i so the for loop's increment moves on to the next row.
				i--;
			} //end
		}
		System.out.println();
		System.out.println(LINE);
		return;
	}


}
