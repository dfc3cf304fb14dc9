/*
 * Holds integer resource id constants in three nested holder classes that cannot be instantiated.
 * Each holder collects the ids that share one value of the second byte, so callers can write
 * ResourceIds.ResourceType07.RES_7F070000 instead of a bare literal. Every value has the form
 * 0x7fTTEEEE: a high byte of 0x7f, a type byte TT that matches the holder's suffix, and a 16-bit
 * entry number EEEE. Each field name spells its own value in upper-case hex, so a name and its
 * value must always change together. There are no methods, no shared mutable state and no call
 * order to respect.
 */
package com.brirotro.sdk.resources;

/**
 * Resource id constants, grouped by resource type (the second byte of each id).
 */
public final class ResourceIds {
	/**
	 * The private constructor keeps the outer class from being instantiated, and the class is
	 * final so it cannot be subclassed either; it only serves as a namespace for the nested
	 * holders.
	 */
	private ResourceIds(){}
	
	/**
	 * Holds the ids whose type byte is 0x07. The entry numbers run without a gap from 0x0000 to
	 * 0x0293, which gives 660 constants: 0x293 = 2*256 + 9*16 + 3 = 659, plus one for entry zero.
	 * Deriving an id as 0x7f070000 + n matches a constant here only for n from 0 to 659.
	 */
	public static final class ResourceType07 {
		/**
		 * The private constructor means the holder is never instantiated; callers read its static
		 * fields directly.
		 */
		private ResourceType07(){}

		/**
		 * This is the first entry of the type, with low 16 bits of zero, and its decimal value is
		 * 127*16777216 + 7*65536 = 2131165184. The high byte 0x7f is below 0x80, so every value in
		 * this file is a positive int, and comparing or sorting these ids never meets a sign flip.
		 */
		public static final int RES_7F070000 = 0x7f070000;

		/**
		 * Each field is a static final int set from a literal, which makes it a compile-time
		 * constant. The compiler copies the number into every class that reads the field, so a
		 * changed value reaches a caller only after that caller is recompiled. The same property
		 * lets these fields serve as case labels in a switch.
		 */
		public static final int RES_7F070001 = 0x7f070001;

		/**
		 * Because each name encodes its value, a duplicated line fails to compile as a duplicate
		 * field name. Two fields with the same value can only exist if one of them has a
		 * mismatched name.
		 */
		public static final int RES_7F070002 = 0x7f070002;

		public static final int RES_7F070003 = 0x7f070003;

		public static final int RES_7F070004 = 0x7f070004;

		public static final int RES_7F070005 = 0x7f070005;

		public static final int RES_7F070006 = 0x7f070006;

		public static final int RES_7F070007 = 0x7f070007;

		public static final int RES_7F070008 = 0x7f070008;

		public static final int RES_7F070009 = 0x7f070009;

		/**
		 * From here on, hex digits A to F appear in upper case in the names and in lower case in
		 * the literals. Java hex literals ignore case, so 0x7f07000a and 0x7F07000A are the same
		 * value: 2131165184 + 10 = 2131165194.
		 */
		public static final int RES_7F07000A = 0x7f07000a;

		public static final int RES_7F07000B = 0x7f07000b;

		public static final int RES_7F07000C = 0x7f07000c;

		public static final int RES_7F07000D = 0x7f07000d;

		public static final int RES_7F07000E = 0x7f07000e;

		public static final int RES_7F07000F = 0x7f07000f;

		/**
		 * Entry 0x10 is decimal 16, so this constant equals 2131165184 + 16 = 2131165200. Reading
		 * the hex suffix of a name as decimal would give a wrong offset.
		 */
		public static final int RES_7F070010 = 0x7f070010;

		public static final int RES_7F070011 = 0x7f070011;

		public static final int RES_7F070012 = 0x7f070012;

		public static final int RES_7F070013 = 0x7f070013;

		public static final int RES_7F070014 = 0x7f070014;

		public static final int RES_7F070015 = 0x7f070015;

		public static final int RES_7F070016 = 0x7f070016;

		public static final int RES_7F070017 = 0x7f070017;

		public static final int RES_7F070018 = 0x7f070018;

		public static final int RES_7F070019 = 0x7f070019;

		public static final int RES_7F07001A = 0x7f07001a;

		public static final int RES_7F07001B = 0x7f07001b;

		public static final int RES_7F07001C = 0x7f07001c;

		public static final int RES_7F07001D = 0x7f07001d;

		public static final int RES_7F07001E = 0x7f07001e;

		public static final int RES_7F07001F = 0x7f07001f;

		public static final int RES_7F070020 = 0x7f070020;

		public static final int RES_7F070021 = 0x7f070021;

		public static final int RES_7F070022 = 0x7f070022;

		public static final int RES_7F070023 = 0x7f070023;

		public static final int RES_7F070024 = 0x7f070024;

		public static final int RES_7F070025 = 0x7f070025;

		public static final int RES_7F070026 = 0x7f070026;

		public static final int RES_7F070027 = 0x7f070027;

		public static final int RES_7F070028 = 0x7f070028;

		public static final int RES_7F070029 = 0x7f070029;

		public static final int RES_7F07002A = 0x7f07002a;

		public static final int RES_7F07002B = 0x7f07002b;

		public static final int RES_7F07002C = 0x7f07002c;

		public static final int RES_7F07002D = 0x7f07002d;

		public static final int RES_7F07002E = 0x7f07002e;

		public static final int RES_7F07002F = 0x7f07002f;

		public static final int RES_7F070030 = 0x7f070030;

		public static final int RES_7F070031 = 0x7f070031;

		public static final int RES_7F070032 = 0x7f070032;

		public static final int RES_7F070033 = 0x7f070033;

		public static final int RES_7F070034 = 0x7f070034;

		public static final int RES_7F070035 = 0x7f070035;

		public static final int RES_7F070036 = 0x7f070036;

		public static final int RES_7F070037 = 0x7f070037;

		public static final int RES_7F070038 = 0x7f070038;

		public static final int RES_7F070039 = 0x7f070039;

		public static final int RES_7F07003A = 0x7f07003a;

		public static final int RES_7F07003B = 0x7f07003b;

		public static final int RES_7F07003C = 0x7f07003c;

		/**
		 * Entry 0x003e also appears in ResourceType0D as 0x7f0d003e. The two ids differ only in
		 * the type byte, by (0x0d - 0x07) << 16 = 6*65536 = 393216, so code that compares ids must
		 * compare whole values, not entry numbers alone.
		 */
		public static final int RES_7F07003D = 0x7f07003d;

		public static final int RES_7F07003E = 0x7f07003e;

		public static final int RES_7F07003F = 0x7f07003f;

		public static final int RES_7F070040 = 0x7f070040;

		public static final int RES_7F070041 = 0x7f070041;

		public static final int RES_7F070042 = 0x7f070042;

		public static final int RES_7F070043 = 0x7f070043;

		public static final int RES_7F070044 = 0x7f070044;

		public static final int RES_7F070045 = 0x7f070045;

		public static final int RES_7F070046 = 0x7f070046;

		public static final int RES_7F070047 = 0x7f070047;

		public static final int RES_7F070048 = 0x7f070048;

		public static final int RES_7F070049 = 0x7f070049;

		public static final int RES_7F07004A = 0x7f07004a;

		public static final int RES_7F07004B = 0x7f07004b;

		public static final int RES_7F07004C = 0x7f07004c;

		public static final int RES_7F07004D = 0x7f07004d;

		public static final int RES_7F07004E = 0x7f07004e;

		public static final int RES_7F07004F = 0x7f07004f;

		public static final int RES_7F070050 = 0x7f070050;

		public static final int RES_7F070051 = 0x7f070051;

		public static final int RES_7F070052 = 0x7f070052;

		public static final int RES_7F070053 = 0x7f070053;

		public static final int RES_7F070054 = 0x7f070054;

		public static final int RES_7F070055 = 0x7f070055;

		public static final int RES_7F070056 = 0x7f070056;

		public static final int RES_7F070057 = 0x7f070057;

		public static final int RES_7F070058 = 0x7f070058;

		public static final int RES_7F070059 = 0x7f070059;

		public static final int RES_7F07005A = 0x7f07005a;

		public static final int RES_7F07005B = 0x7f07005b;

		public static final int RES_7F07005C = 0x7f07005c;

		public static final int RES_7F07005D = 0x7f07005d;

		public static final int RES_7F07005E = 0x7f07005e;

		public static final int RES_7F07005F = 0x7f07005f;

		public static final int RES_7F070060 = 0x7f070060;

		public static final int RES_7F070061 = 0x7f070061;

		public static final int RES_7F070062 = 0x7f070062;

		public static final int RES_7F070063 = 0x7f070063;

		public static final int RES_7F070064 = 0x7f070064;

		public static final int RES_7F070065 = 0x7f070065;

		public static final int RES_7F070066 = 0x7f070066;

		public static final int RES_7F070067 = 0x7f070067;

		public static final int RES_7F070068 = 0x7f070068;

		public static final int RES_7F070069 = 0x7f070069;

		public static final int RES_7F07006A = 0x7f07006a;

		public static final int RES_7F07006B = 0x7f07006b;

		public static final int RES_7F07006C = 0x7f07006c;

		public static final int RES_7F07006D = 0x7f07006d;

		public static final int RES_7F07006E = 0x7f07006e;

		public static final int RES_7F07006F = 0x7f07006f;

		public static final int RES_7F070070 = 0x7f070070;

		public static final int RES_7F070071 = 0x7f070071;

		public static final int RES_7F070072 = 0x7f070072;

		public static final int RES_7F070073 = 0x7f070073;

		public static final int RES_7F070074 = 0x7f070074;

		public static final int RES_7F070075 = 0x7f070075;

		public static final int RES_7F070076 = 0x7f070076;

		public static final int RES_7F070077 = 0x7f070077;

		public static final int RES_7F070078 = 0x7f070078;

		public static final int RES_7F070079 = 0x7f070079;

		public static final int RES_7F07007A = 0x7f07007a;

		public static final int RES_7F07007B = 0x7f07007b;

		public static final int RES_7F07007C = 0x7f07007c;

		public static final int RES_7F07007D = 0x7f07007d;

		public static final int RES_7F07007E = 0x7f07007e;

		public static final int RES_7F07007F = 0x7f07007f;

		/**
		 * Entry 0x0080 sets the top bit of the low byte, but the id is a full 32-bit int, so the
		 * value stays positive: 2131165184 + 128 = 2131165312.
		 */
		public static final int RES_7F070080 = 0x7f070080;

		public static final int RES_7F070081 = 0x7f070081;

		public static final int RES_7F070082 = 0x7f070082;

		public static final int RES_7F070083 = 0x7f070083;

		public static final int RES_7F070084 = 0x7f070084;

		public static final int RES_7F070085 = 0x7f070085;

		public static final int RES_7F070086 = 0x7f070086;

		public static final int RES_7F070087 = 0x7f070087;

		public static final int RES_7F070088 = 0x7f070088;

		public static final int RES_7F070089 = 0x7f070089;

		public static final int RES_7F07008A = 0x7f07008a;

		public static final int RES_7F07008B = 0x7f07008b;

		public static final int RES_7F07008C = 0x7f07008c;

		public static final int RES_7F07008D = 0x7f07008d;

		public static final int RES_7F07008E = 0x7f07008e;

		public static final int RES_7F07008F = 0x7f07008f;

		public static final int RES_7F070090 = 0x7f070090;

		public static final int RES_7F070091 = 0x7f070091;

		public static final int RES_7F070092 = 0x7f070092;

		public static final int RES_7F070093 = 0x7f070093;

		public static final int RES_7F070094 = 0x7f070094;

		public static final int RES_7F070095 = 0x7f070095;

		public static final int RES_7F070096 = 0x7f070096;

		public static final int RES_7F070097 = 0x7f070097;

		public static final int RES_7F070098 = 0x7f070098;

		public static final int RES_7F070099 = 0x7f070099;

		public static final int RES_7F07009A = 0x7f07009a;

		public static final int RES_7F07009B = 0x7f07009b;

		public static final int RES_7F07009C = 0x7f07009c;

		public static final int RES_7F07009D = 0x7f07009d;

		public static final int RES_7F07009E = 0x7f07009e;

		public static final int RES_7F07009F = 0x7f07009f;

		public static final int RES_7F0700A0 = 0x7f0700a0;

		public static final int RES_7F0700A1 = 0x7f0700a1;

		public static final int RES_7F0700A2 = 0x7f0700a2;

		public static final int RES_7F0700A3 = 0x7f0700a3;

		public static final int RES_7F0700A4 = 0x7f0700a4;

		public static final int RES_7F0700A5 = 0x7f0700a5;

		public static final int RES_7F0700A6 = 0x7f0700a6;

		public static final int RES_7F0700A7 = 0x7f0700a7;

		public static final int RES_7F0700A8 = 0x7f0700a8;

		public static final int RES_7F0700A9 = 0x7f0700a9;

		public static final int RES_7F0700AA = 0x7f0700aa;

		public static final int RES_7F0700AB = 0x7f0700ab;

		public static final int RES_7F0700AC = 0x7f0700ac;

		public static final int RES_7F0700AD = 0x7f0700ad;

		public static final int RES_7F0700AE = 0x7f0700ae;

		public static final int RES_7F0700AF = 0x7f0700af;

		public static final int RES_7F0700B0 = 0x7f0700b0;

		public static final int RES_7F0700B1 = 0x7f0700b1;

		public static final int RES_7F0700B2 = 0x7f0700b2;

		public static final int RES_7F0700B3 = 0x7f0700b3;

		public static final int RES_7F0700B4 = 0x7f0700b4;

		public static final int RES_7F0700B5 = 0x7f0700b5;

		public static final int RES_7F0700B6 = 0x7f0700b6;

		public static final int RES_7F0700B7 = 0x7f0700b7;

		public static final int RES_7F0700B8 = 0x7f0700b8;

		public static final int RES_7F0700B9 = 0x7f0700b9;

		public static final int RES_7F0700BA = 0x7f0700ba;

		public static final int RES_7F0700BB = 0x7f0700bb;

		public static final int RES_7F0700BC = 0x7f0700bc;

		public static final int RES_7F0700BD = 0x7f0700bd;

		public static final int RES_7F0700BE = 0x7f0700be;

		public static final int RES_7F0700BF = 0x7f0700bf;

		public static final int RES_7F0700C0 = 0x7f0700c0;

		public static final int RES_7F0700C1 = 0x7f0700c1;

		public static final int RES_7F0700C2 = 0x7f0700c2;

		public static final int RES_7F0700C3 = 0x7f0700c3;

		public static final int RES_7F0700C4 = 0x7f0700c4;

		public static final int RES_7F0700C5 = 0x7f0700c5;

		public static final int RES_7F0700C6 = 0x7f0700c6;

		public static final int RES_7F0700C7 = 0x7f0700c7;

		public static final int RES_7F0700C8 = 0x7f0700c8;

		public static final int RES_7F0700C9 = 0x7f0700c9;

		public static final int RES_7F0700CA = 0x7f0700ca;

		public static final int RES_7F0700CB = 0x7f0700cb;

		public static final int RES_7F0700CC = 0x7f0700cc;

		public static final int RES_7F0700CD = 0x7f0700cd;

		public static final int RES_7F0700CE = 0x7f0700ce;

		public static final int RES_7F0700CF = 0x7f0700cf;

		public static final int RES_7F0700D0 = 0x7f0700d0;

		/**
		 * Entry 0x00d3 (211) is shared with ResourceType0D's 0x7f0d00d3. The type byte alone tells
		 * them apart, so (id >> 16) & 0xff yields 0x07 here and 0x0d there.
		 */
		public static final int RES_7F0700D1 = 0x7f0700d1;

		public static final int RES_7F0700D2 = 0x7f0700d2;

		public static final int RES_7F0700D3 = 0x7f0700d3;

		public static final int RES_7F0700D4 = 0x7f0700d4;

		public static final int RES_7F0700D5 = 0x7f0700d5;

		public static final int RES_7F0700D6 = 0x7f0700d6;

		public static final int RES_7F0700D7 = 0x7f0700d7;

		public static final int RES_7F0700D8 = 0x7f0700d8;

		public static final int RES_7F0700D9 = 0x7f0700d9;

		public static final int RES_7F0700DA = 0x7f0700da;

		public static final int RES_7F0700DB = 0x7f0700db;

		public static final int RES_7F0700DC = 0x7f0700dc;

		public static final int RES_7F0700DD = 0x7f0700dd;

		public static final int RES_7F0700DE = 0x7f0700de;

		public static final int RES_7F0700DF = 0x7f0700df;

		public static final int RES_7F0700E0 = 0x7f0700e0;

		public static final int RES_7F0700E1 = 0x7f0700e1;

		public static final int RES_7F0700E2 = 0x7f0700e2;

		public static final int RES_7F0700E3 = 0x7f0700e3;

		public static final int RES_7F0700E4 = 0x7f0700e4;

		public static final int RES_7F0700E5 = 0x7f0700e5;

		public static final int RES_7F0700E6 = 0x7f0700e6;

		public static final int RES_7F0700E7 = 0x7f0700e7;

		public static final int RES_7F0700E8 = 0x7f0700e8;

		public static final int RES_7F0700E9 = 0x7f0700e9;

		public static final int RES_7F0700EA = 0x7f0700ea;

		public static final int RES_7F0700EB = 0x7f0700eb;

		public static final int RES_7F0700EC = 0x7f0700ec;

		public static final int RES_7F0700ED = 0x7f0700ed;

		public static final int RES_7F0700EE = 0x7f0700ee;

		public static final int RES_7F0700EF = 0x7f0700ef;

		public static final int RES_7F0700F0 = 0x7f0700f0;

		public static final int RES_7F0700F1 = 0x7f0700f1;

		public static final int RES_7F0700F2 = 0x7f0700f2;

		public static final int RES_7F0700F3 = 0x7f0700f3;

		public static final int RES_7F0700F4 = 0x7f0700f4;

		public static final int RES_7F0700F5 = 0x7f0700f5;

		public static final int RES_7F0700F6 = 0x7f0700f6;

		public static final int RES_7F0700F7 = 0x7f0700f7;

		public static final int RES_7F0700F8 = 0x7f0700f8;

		public static final int RES_7F0700F9 = 0x7f0700f9;

		public static final int RES_7F0700FA = 0x7f0700fa;

		public static final int RES_7F0700FB = 0x7f0700fb;

		public static final int RES_7F0700FC = 0x7f0700fc;

		public static final int RES_7F0700FD = 0x7f0700fd;

		public static final int RES_7F0700FE = 0x7f0700fe;

		/**
		 * This is the last entry whose third byte is zero. The next constant carries into that
		 * byte, since 0x7f0700ff + 1 = 0x7f070100, so the sequence has no gap at the byte
		 * boundary.
		 */
		public static final int RES_7F0700FF = 0x7f0700ff;

		/**
		 * Entry 0x0100 is 256. Masking with id & 0xffff gives 256 here, while (id >> 16) & 0xff
		 * still gives the type byte 0x07, because the entry field is 16 bits wide and never spills
		 * into the type byte in this file.
		 */
		public static final int RES_7F070100 = 0x7f070100;

		public static final int RES_7F070101 = 0x7f070101;

		public static final int RES_7F070102 = 0x7f070102;

		public static final int RES_7F070103 = 0x7f070103;

		public static final int RES_7F070104 = 0x7f070104;

		public static final int RES_7F070105 = 0x7f070105;

		public static final int RES_7F070106 = 0x7f070106;

		public static final int RES_7F070107 = 0x7f070107;

		public static final int RES_7F070108 = 0x7f070108;

		public static final int RES_7F070109 = 0x7f070109;

		public static final int RES_7F07010A = 0x7f07010a;

		public static final int RES_7F07010B = 0x7f07010b;

		public static final int RES_7F07010C = 0x7f07010c;

		public static final int RES_7F07010D = 0x7f07010d;

		public static final int RES_7F07010E = 0x7f07010e;

		public static final int RES_7F07010F = 0x7f07010f;

		public static final int RES_7F070110 = 0x7f070110;

		public static final int RES_7F070111 = 0x7f070111;

		public static final int RES_7F070112 = 0x7f070112;

		public static final int RES_7F070113 = 0x7f070113;

		public static final int RES_7F070114 = 0x7f070114;

		public static final int RES_7F070115 = 0x7f070115;

		public static final int RES_7F070116 = 0x7f070116;

		public static final int RES_7F070117 = 0x7f070117;

		public static final int RES_7F070118 = 0x7f070118;

		public static final int RES_7F070119 = 0x7f070119;

		public static final int RES_7F07011A = 0x7f07011a;

		public static final int RES_7F07011B = 0x7f07011b;

		public static final int RES_7F07011C = 0x7f07011c;

		public static final int RES_7F07011D = 0x7f07011d;

		public static final int RES_7F07011E = 0x7f07011e;

		public static final int RES_7F07011F = 0x7f07011f;

		public static final int RES_7F070120 = 0x7f070120;

		public static final int RES_7F070121 = 0x7f070121;

		public static final int RES_7F070122 = 0x7f070122;

		public static final int RES_7F070123 = 0x7f070123;

		public static final int RES_7F070124 = 0x7f070124;

		public static final int RES_7F070125 = 0x7f070125;

		public static final int RES_7F070126 = 0x7f070126;

		public static final int RES_7F070127 = 0x7f070127;

		public static final int RES_7F070128 = 0x7f070128;

		public static final int RES_7F070129 = 0x7f070129;

		public static final int RES_7F07012A = 0x7f07012a;

		public static final int RES_7F07012B = 0x7f07012b;

		public static final int RES_7F07012C = 0x7f07012c;

		public static final int RES_7F07012D = 0x7f07012d;

		public static final int RES_7F07012E = 0x7f07012e;

		public static final int RES_7F07012F = 0x7f07012f;

		public static final int RES_7F070130 = 0x7f070130;

		public static final int RES_7F070131 = 0x7f070131;

		public static final int RES_7F070132 = 0x7f070132;

		public static final int RES_7F070133 = 0x7f070133;

		public static final int RES_7F070134 = 0x7f070134;

		public static final int RES_7F070135 = 0x7f070135;

		public static final int RES_7F070136 = 0x7f070136;

		public static final int RES_7F070137 = 0x7f070137;

		public static final int RES_7F070138 = 0x7f070138;

		public static final int RES_7F070139 = 0x7f070139;

		public static final int RES_7F07013A = 0x7f07013a;

		public static final int RES_7F07013B = 0x7f07013b;

		public static final int RES_7F07013C = 0x7f07013c;

		public static final int RES_7F07013D = 0x7f07013d;

		public static final int RES_7F07013E = 0x7f07013e;

		public static final int RES_7F07013F = 0x7f07013f;

		public static final int RES_7F070140 = 0x7f070140;

		public static final int RES_7F070141 = 0x7f070141;

		public static final int RES_7F070142 = 0x7f070142;

		public static final int RES_7F070143 = 0x7f070143;

		public static final int RES_7F070144 = 0x7f070144;

		public static final int RES_7F070145 = 0x7f070145;

		public static final int RES_7F070146 = 0x7f070146;

		public static final int RES_7F070147 = 0x7f070147;

		public static final int RES_7F070148 = 0x7f070148;

		public static final int RES_7F070149 = 0x7f070149;

		public static final int RES_7F07014A = 0x7f07014a;

		public static final int RES_7F07014B = 0x7f07014b;

		public static final int RES_7F07014C = 0x7f07014c;

		public static final int RES_7F07014D = 0x7f07014d;

		public static final int RES_7F07014E = 0x7f07014e;

		public static final int RES_7F07014F = 0x7f07014f;

		public static final int RES_7F070150 = 0x7f070150;

		public static final int RES_7F070151 = 0x7f070151;

		public static final int RES_7F070152 = 0x7f070152;

		public static final int RES_7F070153 = 0x7f070153;

		public static final int RES_7F070154 = 0x7f070154;

		public static final int RES_7F070155 = 0x7f070155;

		public static final int RES_7F070156 = 0x7f070156;

		public static final int RES_7F070157 = 0x7f070157;

		public static final int RES_7F070158 = 0x7f070158;

		public static final int RES_7F070159 = 0x7f070159;

		public static final int RES_7F07015A = 0x7f07015a;

		public static final int RES_7F07015B = 0x7f07015b;

		public static final int RES_7F07015C = 0x7f07015c;

		public static final int RES_7F07015D = 0x7f07015d;

		public static final int RES_7F07015E = 0x7f07015e;

		public static final int RES_7F07015F = 0x7f07015f;

		public static final int RES_7F070160 = 0x7f070160;

		public static final int RES_7F070161 = 0x7f070161;

		public static final int RES_7F070162 = 0x7f070162;

		public static final int RES_7F070163 = 0x7f070163;

		public static final int RES_7F070164 = 0x7f070164;

		public static final int RES_7F070165 = 0x7f070165;

		public static final int RES_7F070166 = 0x7f070166;

		public static final int RES_7F070167 = 0x7f070167;

		public static final int RES_7F070168 = 0x7f070168;

		public static final int RES_7F070169 = 0x7f070169;

		public static final int RES_7F07016A = 0x7f07016a;

		public static final int RES_7F07016B = 0x7f07016b;

		public static final int RES_7F07016C = 0x7f07016c;

		public static final int RES_7F07016D = 0x7f07016d;

		public static final int RES_7F07016E = 0x7f07016e;

		public static final int RES_7F07016F = 0x7f07016f;

		public static final int RES_7F070170 = 0x7f070170;

		public static final int RES_7F070171 = 0x7f070171;

		public static final int RES_7F070172 = 0x7f070172;

		public static final int RES_7F070173 = 0x7f070173;

		public static final int RES_7F070174 = 0x7f070174;

		public static final int RES_7F070175 = 0x7f070175;

		public static final int RES_7F070176 = 0x7f070176;

		public static final int RES_7F070177 = 0x7f070177;

		public static final int RES_7F070178 = 0x7f070178;

		public static final int RES_7F070179 = 0x7f070179;

		public static final int RES_7F07017A = 0x7f07017a;

		public static final int RES_7F07017B = 0x7f07017b;

		public static final int RES_7F07017C = 0x7f07017c;

		public static final int RES_7F07017D = 0x7f07017d;

		/**
		 * Entry 0x017e also exists in ResourceType0A as 0x7f0a017e. That id is larger than this
		 * one by (0x0a - 0x07) << 16 = 3*65536 = 196608, which keeps same-numbered entries of
		 * different types distinct.
		 */
		public static final int RES_7F07017E = 0x7f07017e;

		public static final int RES_7F07017F = 0x7f07017f;

		public static final int RES_7F070180 = 0x7f070180;

		public static final int RES_7F070181 = 0x7f070181;

		public static final int RES_7F070182 = 0x7f070182;

		public static final int RES_7F070183 = 0x7f070183;

		public static final int RES_7F070184 = 0x7f070184;

		public static final int RES_7F070185 = 0x7f070185;

		public static final int RES_7F070186 = 0x7f070186;

		public static final int RES_7F070187 = 0x7f070187;

		public static final int RES_7F070188 = 0x7f070188;

		public static final int RES_7F070189 = 0x7f070189;

		public static final int RES_7F07018A = 0x7f07018a;

		public static final int RES_7F07018B = 0x7f07018b;

		public static final int RES_7F07018C = 0x7f07018c;

		public static final int RES_7F07018D = 0x7f07018d;

		public static final int RES_7F07018E = 0x7f07018e;

		public static final int RES_7F07018F = 0x7f07018f;

		public static final int RES_7F070190 = 0x7f070190;

		public static final int RES_7F070191 = 0x7f070191;

		public static final int RES_7F070192 = 0x7f070192;

		public static final int RES_7F070193 = 0x7f070193;

		public static final int RES_7F070194 = 0x7f070194;

		public static final int RES_7F070195 = 0x7f070195;

		public static final int RES_7F070196 = 0x7f070196;

		public static final int RES_7F070197 = 0x7f070197;

		public static final int RES_7F070198 = 0x7f070198;

		public static final int RES_7F070199 = 0x7f070199;

		public static final int RES_7F07019A = 0x7f07019a;

		public static final int RES_7F07019B = 0x7f07019b;

		public static final int RES_7F07019C = 0x7f07019c;

		public static final int RES_7F07019D = 0x7f07019d;

		public static final int RES_7F07019E = 0x7f07019e;

		public static final int RES_7F07019F = 0x7f07019f;

		public static final int RES_7F0701A0 = 0x7f0701a0;

		public static final int RES_7F0701A1 = 0x7f0701a1;

		public static final int RES_7F0701A2 = 0x7f0701a2;

		public static final int RES_7F0701A3 = 0x7f0701a3;

		public static final int RES_7F0701A4 = 0x7f0701a4;

		public static final int RES_7F0701A5 = 0x7f0701a5;

		public static final int RES_7F0701A6 = 0x7f0701a6;

		public static final int RES_7F0701A7 = 0x7f0701a7;

		public static final int RES_7F0701A8 = 0x7f0701a8;

		public static final int RES_7F0701A9 = 0x7f0701a9;

		public static final int RES_7F0701AA = 0x7f0701aa;

		public static final int RES_7F0701AB = 0x7f0701ab;

		public static final int RES_7F0701AC = 0x7f0701ac;

		public static final int RES_7F0701AD = 0x7f0701ad;

		public static final int RES_7F0701AE = 0x7f0701ae;

		public static final int RES_7F0701AF = 0x7f0701af;

		public static final int RES_7F0701B0 = 0x7f0701b0;

		public static final int RES_7F0701B1 = 0x7f0701b1;

		public static final int RES_7F0701B2 = 0x7f0701b2;

		public static final int RES_7F0701B3 = 0x7f0701b3;

		public static final int RES_7F0701B4 = 0x7f0701b4;

		public static final int RES_7F0701B5 = 0x7f0701b5;

		public static final int RES_7F0701B6 = 0x7f0701b6;

		public static final int RES_7F0701B7 = 0x7f0701b7;

		public static final int RES_7F0701B8 = 0x7f0701b8;

		public static final int RES_7F0701B9 = 0x7f0701b9;

		public static final int RES_7F0701BA = 0x7f0701ba;

		public static final int RES_7F0701BB = 0x7f0701bb;

		public static final int RES_7F0701BC = 0x7f0701bc;

		public static final int RES_7F0701BD = 0x7f0701bd;

		public static final int RES_7F0701BE = 0x7f0701be;

		public static final int RES_7F0701BF = 0x7f0701bf;

		public static final int RES_7F0701C0 = 0x7f0701c0;

		public static final int RES_7F0701C1 = 0x7f0701c1;

		public static final int RES_7F0701C2 = 0x7f0701c2;

		public static final int RES_7F0701C3 = 0x7f0701c3;

		public static final int RES_7F0701C4 = 0x7f0701c4;

		public static final int RES_7F0701C5 = 0x7f0701c5;

		public static final int RES_7F0701C6 = 0x7f0701c6;

		public static final int RES_7F0701C7 = 0x7f0701c7;

		public static final int RES_7F0701C8 = 0x7f0701c8;

		public static final int RES_7F0701C9 = 0x7f0701c9;

		public static final int RES_7F0701CA = 0x7f0701ca;

		public static final int RES_7F0701CB = 0x7f0701cb;

		public static final int RES_7F0701CC = 0x7f0701cc;

		public static final int RES_7F0701CD = 0x7f0701cd;

		public static final int RES_7F0701CE = 0x7f0701ce;

		public static final int RES_7F0701CF = 0x7f0701cf;

		public static final int RES_7F0701D0 = 0x7f0701d0;

		public static final int RES_7F0701D1 = 0x7f0701d1;

		public static final int RES_7F0701D2 = 0x7f0701d2;

		public static final int RES_7F0701D3 = 0x7f0701d3;

		public static final int RES_7F0701D4 = 0x7f0701d4;

		public static final int RES_7F0701D5 = 0x7f0701d5;

		public static final int RES_7F0701D6 = 0x7f0701d6;

		public static final int RES_7F0701D7 = 0x7f0701d7;

		public static final int RES_7F0701D8 = 0x7f0701d8;

		public static final int RES_7F0701D9 = 0x7f0701d9;

		public static final int RES_7F0701DA = 0x7f0701da;

		public static final int RES_7F0701DB = 0x7f0701db;

		public static final int RES_7F0701DC = 0x7f0701dc;

		public static final int RES_7F0701DD = 0x7f0701dd;

		public static final int RES_7F0701DE = 0x7f0701de;

		public static final int RES_7F0701DF = 0x7f0701df;

		public static final int RES_7F0701E0 = 0x7f0701e0;

		public static final int RES_7F0701E1 = 0x7f0701e1;

		public static final int RES_7F0701E2 = 0x7f0701e2;

		public static final int RES_7F0701E3 = 0x7f0701e3;

		public static final int RES_7F0701E4 = 0x7f0701e4;

		public static final int RES_7F0701E5 = 0x7f0701e5;

		public static final int RES_7F0701E6 = 0x7f0701e6;

		public static final int RES_7F0701E7 = 0x7f0701e7;

		public static final int RES_7F0701E8 = 0x7f0701e8;

		public static final int RES_7F0701E9 = 0x7f0701e9;

		public static final int RES_7F0701EA = 0x7f0701ea;

		public static final int RES_7F0701EB = 0x7f0701eb;

		public static final int RES_7F0701EC = 0x7f0701ec;

		public static final int RES_7F0701ED = 0x7f0701ed;

		public static final int RES_7F0701EE = 0x7f0701ee;

		public static final int RES_7F0701EF = 0x7f0701ef;

		public static final int RES_7F0701F0 = 0x7f0701f0;

		public static final int RES_7F0701F1 = 0x7f0701f1;

		public static final int RES_7F0701F2 = 0x7f0701f2;

		public static final int RES_7F0701F3 = 0x7f0701f3;

		public static final int RES_7F0701F4 = 0x7f0701f4;

		public static final int RES_7F0701F5 = 0x7f0701f5;

		public static final int RES_7F0701F6 = 0x7f0701f6;

		public static final int RES_7F0701F7 = 0x7f0701f7;

		public static final int RES_7F0701F8 = 0x7f0701f8;

		public static final int RES_7F0701F9 = 0x7f0701f9;

		public static final int RES_7F0701FA = 0x7f0701fa;

		public static final int RES_7F0701FB = 0x7f0701fb;

		public static final int RES_7F0701FC = 0x7f0701fc;

		public static final int RES_7F0701FD = 0x7f0701fd;

		public static final int RES_7F0701FE = 0x7f0701fe;

		/**
		 * Entry 0x01ff is 511; the constant that follows carries again into the third byte and
		 * becomes 0x7f070200.
		 */
		public static final int RES_7F0701FF = 0x7f0701ff;

		/**
		 * Entry 0x0200 is 512, so this id is 2131165184 + 512 = 2131165696.
		 */
		public static final int RES_7F070200 = 0x7f070200;

		public static final int RES_7F070201 = 0x7f070201;

		public static final int RES_7F070202 = 0x7f070202;

		public static final int RES_7F070203 = 0x7f070203;

		public static final int RES_7F070204 = 0x7f070204;

		public static final int RES_7F070205 = 0x7f070205;

		public static final int RES_7F070206 = 0x7f070206;

		public static final int RES_7F070207 = 0x7f070207;

		public static final int RES_7F070208 = 0x7f070208;

		public static final int RES_7F070209 = 0x7f070209;

		public static final int RES_7F07020A = 0x7f07020a;

		public static final int RES_7F07020B = 0x7f07020b;

		public static final int RES_7F07020C = 0x7f07020c;

		public static final int RES_7F07020D = 0x7f07020d;

		public static final int RES_7F07020E = 0x7f07020e;

		public static final int RES_7F07020F = 0x7f07020f;

		public static final int RES_7F070210 = 0x7f070210;

		public static final int RES_7F070211 = 0x7f070211;

		public static final int RES_7F070212 = 0x7f070212;

		public static final int RES_7F070213 = 0x7f070213;

		public static final int RES_7F070214 = 0x7f070214;

		public static final int RES_7F070215 = 0x7f070215;

		public static final int RES_7F070216 = 0x7f070216;

		public static final int RES_7F070217 = 0x7f070217;

		public static final int RES_7F070218 = 0x7f070218;

		public static final int RES_7F070219 = 0x7f070219;

		public static final int RES_7F07021A = 0x7f07021a;

		public static final int RES_7F07021B = 0x7f07021b;

		public static final int RES_7F07021C = 0x7f07021c;

		public static final int RES_7F07021D = 0x7f07021d;

		public static final int RES_7F07021E = 0x7f07021e;

		public static final int RES_7F07021F = 0x7f07021f;

		public static final int RES_7F070220 = 0x7f070220;

		public static final int RES_7F070221 = 0x7f070221;

		public static final int RES_7F070222 = 0x7f070222;

		public static final int RES_7F070223 = 0x7f070223;

		public static final int RES_7F070224 = 0x7f070224;

		public static final int RES_7F070225 = 0x7f070225;

		public static final int RES_7F070226 = 0x7f070226;

		public static final int RES_7F070227 = 0x7f070227;

		public static final int RES_7F070228 = 0x7f070228;

		public static final int RES_7F070229 = 0x7f070229;

		public static final int RES_7F07022A = 0x7f07022a;

		public static final int RES_7F07022B = 0x7f07022b;

		public static final int RES_7F07022C = 0x7f07022c;

		public static final int RES_7F07022D = 0x7f07022d;

		public static final int RES_7F07022E = 0x7f07022e;

		public static final int RES_7F07022F = 0x7f07022f;

		public static final int RES_7F070230 = 0x7f070230;

		public static final int RES_7F070231 = 0x7f070231;

		public static final int RES_7F070232 = 0x7f070232;

		public static final int RES_7F070233 = 0x7f070233;

		public static final int RES_7F070234 = 0x7f070234;

		public static final int RES_7F070235 = 0x7f070235;

		public static final int RES_7F070236 = 0x7f070236;

		public static final int RES_7F070237 = 0x7f070237;

		public static final int RES_7F070238 = 0x7f070238;

		public static final int RES_7F070239 = 0x7f070239;

		public static final int RES_7F07023A = 0x7f07023a;

		public static final int RES_7F07023B = 0x7f07023b;

		public static final int RES_7F07023C = 0x7f07023c;

		public static final int RES_7F07023D = 0x7f07023d;

		public static final int RES_7F07023E = 0x7f07023e;

		public static final int RES_7F07023F = 0x7f07023f;

		public static final int RES_7F070240 = 0x7f070240;

		public static final int RES_7F070241 = 0x7f070241;

		public static final int RES_7F070242 = 0x7f070242;

		public static final int RES_7F070243 = 0x7f070243;

		public static final int RES_7F070244 = 0x7f070244;

		public static final int RES_7F070245 = 0x7f070245;

		public static final int RES_7F070246 = 0x7f070246;

		public static final int RES_7F070247 = 0x7f070247;

		public static final int RES_7F070248 = 0x7f070248;

		public static final int RES_7F070249 = 0x7f070249;

		public static final int RES_7F07024A = 0x7f07024a;

		public static final int RES_7F07024B = 0x7f07024b;

		public static final int RES_7F07024C = 0x7f07024c;

		public static final int RES_7F07024D = 0x7f07024d;

		public static final int RES_7F07024E = 0x7f07024e;

		public static final int RES_7F07024F = 0x7f07024f;

		public static final int RES_7F070250 = 0x7f070250;

		public static final int RES_7F070251 = 0x7f070251;

		public static final int RES_7F070252 = 0x7f070252;

		public static final int RES_7F070253 = 0x7f070253;

		public static final int RES_7F070254 = 0x7f070254;

		public static final int RES_7F070255 = 0x7f070255;

		public static final int RES_7F070256 = 0x7f070256;

		public static final int RES_7F070257 = 0x7f070257;

		public static final int RES_7F070258 = 0x7f070258;

		public static final int RES_7F070259 = 0x7f070259;

		public static final int RES_7F07025A = 0x7f07025a;

		public static final int RES_7F07025B = 0x7f07025b;

		public static final int RES_7F07025C = 0x7f07025c;

		public static final int RES_7F07025D = 0x7f07025d;

		public static final int RES_7F07025E = 0x7f07025e;

		public static final int RES_7F07025F = 0x7f07025f;

		public static final int RES_7F070260 = 0x7f070260;

		public static final int RES_7F070261 = 0x7f070261;

		public static final int RES_7F070262 = 0x7f070262;

		public static final int RES_7F070263 = 0x7f070263;

		public static final int RES_7F070264 = 0x7f070264;

		public static final int RES_7F070265 = 0x7f070265;

		public static final int RES_7F070266 = 0x7f070266;

		public static final int RES_7F070267 = 0x7f070267;

		public static final int RES_7F070268 = 0x7f070268;

		public static final int RES_7F070269 = 0x7f070269;

		public static final int RES_7F07026A = 0x7f07026a;

		public static final int RES_7F07026B = 0x7f07026b;

		public static final int RES_7F07026C = 0x7f07026c;

		public static final int RES_7F07026D = 0x7f07026d;

		public static final int RES_7F07026E = 0x7f07026e;

		public static final int RES_7F07026F = 0x7f07026f;

		public static final int RES_7F070270 = 0x7f070270;

		public static final int RES_7F070271 = 0x7f070271;

		public static final int RES_7F070272 = 0x7f070272;

		public static final int RES_7F070273 = 0x7f070273;

		public static final int RES_7F070274 = 0x7f070274;

		public static final int RES_7F070275 = 0x7f070275;

		public static final int RES_7F070276 = 0x7f070276;

		public static final int RES_7F070277 = 0x7f070277;

		public static final int RES_7F070278 = 0x7f070278;

		public static final int RES_7F070279 = 0x7f070279;

		public static final int RES_7F07027A = 0x7f07027a;

		public static final int RES_7F07027B = 0x7f07027b;

		public static final int RES_7F07027C = 0x7f07027c;

		public static final int RES_7F07027D = 0x7f07027d;

		public static final int RES_7F07027E = 0x7f07027e;

		public static final int RES_7F07027F = 0x7f07027f;

		public static final int RES_7F070280 = 0x7f070280;

		public static final int RES_7F070281 = 0x7f070281;

		public static final int RES_7F070282 = 0x7f070282;

		public static final int RES_7F070283 = 0x7f070283;

		public static final int RES_7F070284 = 0x7f070284;

		public static final int RES_7F070285 = 0x7f070285;

		public static final int RES_7F070286 = 0x7f070286;

		public static final int RES_7F070287 = 0x7f070287;

		public static final int RES_7F070288 = 0x7f070288;

		public static final int RES_7F070289 = 0x7f070289;

		public static final int RES_7F07028A = 0x7f07028a;

		public static final int RES_7F07028B = 0x7f07028b;

		public static final int RES_7F07028C = 0x7f07028c;

		public static final int RES_7F07028D = 0x7f07028d;

		public static final int RES_7F07028E = 0x7f07028e;

		public static final int RES_7F07028F = 0x7f07028f;

		public static final int RES_7F070290 = 0x7f070290;

		public static final int RES_7F070291 = 0x7f070291;

		public static final int RES_7F070292 = 0x7f070292;

		/**
		 * This is the last entry of the type, 0x0293 = 659, which with entry zero makes 660
		 * contiguous constants. An entry appended after it would be RES_7F070294 = 0x7f070294,
		 * keeping the name and the value in step.
		 */
		public static final int RES_7F070293 = 0x7f070293;
	}

	/**
	 * Holds the ids whose type byte is 0x0a: four consecutive entries from 0x017e to 0x0181,
	 * decimal 382 to 385. Unlike ResourceType07, the range does not start at entry zero, so an
	 * offset below 382 or above 385 from 0x7f0a0000 has no constant here.
	 */
	public static final class ResourceType0A {
		/**
		 * The private constructor keeps this holder from being instantiated, as with the other
		 * holders.
		 */
		private ResourceType0A(){}

		/**
		 * The value is 127*16777216 + 10*65536 + 382 = 2130706432 + 655360 + 382 = 2131362174.
		 */
		public static final int RES_7F0A017E = 0x7f0a017e;
		public static final int RES_7F0A017F = 0x7f0a017f;
		/**
		 * The entry number steps from 0x17f to 0x180 here with no gap, so the four entries of this
		 * type stay consecutive.
		 */
		public static final int RES_7F0A0180 = 0x7f0a0180;
		/**
		 * This is the last entry of the type, 0x0181 = 385, which is 2131362174 + 3 = 2131362177.
		 */
		public static final int RES_7F0A0181 = 0x7f0a0181;
	}

	/**
	 * Holds two ids with type byte 0x0d whose entries, 0x003e (62) and 0x00d3 (211), are not
	 * adjacent. The 211 - 62 - 1 = 148 entry numbers between them have no constant in this holder,
	 * so no range arithmetic applies here.
	 */
	public static final class ResourceType0D {
		/**
		 * The private constructor keeps this holder from being instantiated; its two fields are
		 * read statically.
		 */
		private ResourceType0D(){}

		/**
		 * The type base is 0x7f0d0000 = 2130706432 + 13*65536 = 2131558400, so this id is
		 * 2131558400 + 62 = 2131558462.
		 */
		public static final int RES_7F0D003E = 0x7f0d003e;
		/**
		 * This id is 2131558400 + 211 = 2131558611, which is 149 above the previous constant in
		 * this holder.
		 */
		public static final int RES_7F0D00D3 = 0x7f0d00d3;
	}
}
