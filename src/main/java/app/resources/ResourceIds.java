/*
 * Holds compile-time int constants and int arrays for other code to read, with no methods and no
 * instance state. The index_ constants are small non-negative numbers from 0 to 71. They are
 * grouped by name suffix into runs that climb by one per letter and restart many times, so one
 * number appears under many names. The styleable_ arrays are built once when the class is
 * initialized and range from empty to well over a hundred values. Each lists its values in
 * strictly rising order, and they often share single values or whole stretches with one another at
 * different positions.
 */
package app.resources;

/**
 * final blocks subclassing. With no declared constructor, Java still supplies a public no-argument
 * one, but an instance would carry nothing, since every member is static and is reached through
 * the class name.
 */
public final class ResourceIds {
    /**
     * Every index_ field is a constant variable (static final, primitive, set from a literal), so
     * javac copies its number into each class that reads it. After a value here changes, every
     * reader must be recompiled or it keeps the old number. Reading one of these does not make the
     * JVM initialize this class, while reading a styleable_ array does. A0 opens the uppercase
     * ...0 run, which climbs by one per letter from 3 up to Z0 = 28 with no gaps.
     */
    public static final int index_A0 = 3;
    public static final int index_A1 = 4;
    /**
     * The ...2 names climb from n2 = 0 to z2 = 12 and pick up here at 15 and B2 = 16, so no ...2
     * constant holds 13 or 14. D2, the run I2 to K2, and the run k2, l2 each start separately at
     * 0.
     */
    public static final int index_A2 = 15;
    /**
     * p3 = 0 through z3 = 10 lead into A3 = 11, and the run goes on to F3 = 16. G3 then jumps to
     * 19, so no ...3 name holds 17 or 18, and H3, I3 follow at 20 and 21.
     */
    public static final int index_A3 = 11;
    /**
     * A4 and B4 (0 and 1) form a two-name run. The ...4 names restart at 0 at E4, I4, M4, P4, k4
     * and x4, so a 0 among them does not single out one constant.
     */
    public static final int index_A4 = 0;
    /**
     * The ...5 names count from h5 = 0 up to z5 = 18 and continue here at 19 through I5 = 27. J5
     * then skips to 30, so no ...5 name holds 28 or 29, and the run ends at N5 = 34. U5 and Z5
     * stand apart, both at 0.
     */
    public static final int index_A5 = 19;
    /**
     * z6 = 0 followed by A6 = 1 through I6 = 9 make one run. Other ...6 runs start at 0 with Q6,
     * T6, b6 and f6. One more starts at 2 with r6 and reaches v6 = 6.
     */
    public static final int index_A6 = 1;
    /**
     * A7 = 5 carries on from the run v7 = 0 through z7 = 4. That run skips 11 (F7 = 10, G7 = 12)
     * and 13 (H7 = 14). A second run starts at L7 = 0 and reaches Z7 = 14, a third starts at a7 =
     * 7 and reaches t7 = 26, and J7 sits alone at 0.
     */
    public static final int index_A7 = 5;
    /**
     * The ...8 names form one long run: a8 = 15 through z8 = 40, then A8 = 41 through S8 = 59,
     * then a jump to T8 = 62 through Z8 = 68. a9 to c9 follow at 69, 70 and 71, the largest value
     * in the class. No ...8 constant holds 0 to 14, 60 or 61.
     */
    public static final int index_A8 = 41;
    public static final int index_B0 = 4;
    public static final int index_B1 = 5;
    public static final int index_B2 = 16;
    public static final int index_B3 = 12;
    public static final int index_B4 = 1;
    public static final int index_B5 = 20;
    public static final int index_B6 = 2;
    public static final int index_B7 = 6;
    public static final int index_B8 = 42;
    public static final int index_C0 = 5;
    public static final int index_C1 = 6;
    public static final int index_C3 = 13;
    public static final int index_C5 = 21;
    public static final int index_C6 = 3;
    public static final int index_C7 = 7;
    public static final int index_C8 = 43;
    public static final int index_D0 = 6;
    public static final int index_D1 = 7;
    /**
     * Many of these numbers repeat (D2, A4, E4, G, I2, I4 and others are all 0). Two such
     * constants can never be case labels of the same switch, because javac rejects duplicate case
     * values even when the names differ.
     */
    public static final int index_D2 = 0;
    public static final int index_D3 = 14;
    public static final int index_D5 = 22;
    public static final int index_D6 = 4;
    public static final int index_D7 = 8;
    public static final int index_D8 = 44;
    public static final int index_E0 = 7;
    public static final int index_E1 = 8;
    public static final int index_E3 = 15;
    public static final int index_E4 = 0;
    public static final int index_E5 = 23;
    public static final int index_E6 = 5;
    public static final int index_E7 = 9;
    public static final int index_E8 = 45;
    public static final int index_F0 = 8;
    public static final int index_F1 = 9;
    public static final int index_F3 = 16;
    public static final int index_F4 = 1;
    public static final int index_F5 = 24;
    public static final int index_F6 = 6;
    public static final int index_F7 = 10;
    public static final int index_F8 = 46;
    /**
     * Names with a one-letter suffix form four runs: G to R give 0 to 11, W to Z give 0 to 3,
     * lowercase l to t give 0 to 8, and w, x, y give 0, 1, 2.
     */
    public static final int index_G = 0;
    public static final int index_G0 = 9;
    public static final int index_G1 = 10;
    public static final int index_G3 = 19;
    public static final int index_G4 = 2;
    public static final int index_G5 = 25;
    public static final int index_G6 = 7;
    public static final int index_G7 = 12;
    public static final int index_G8 = 47;
    public static final int index_H = 1;
    public static final int index_H0 = 10;
    public static final int index_H1 = 11;
    public static final int index_H3 = 20;
    public static final int index_H5 = 26;
    public static final int index_H6 = 8;
    public static final int index_H7 = 14;
    public static final int index_H8 = 48;
    public static final int index_I = 2;
    public static final int index_I0 = 11;
    public static final int index_I1 = 12;
    public static final int index_I2 = 0;
    public static final int index_I3 = 21;
    public static final int index_I4 = 0;
    public static final int index_I5 = 27;
    public static final int index_I6 = 9;
    public static final int index_I8 = 49;
    public static final int index_J = 3;
    public static final int index_J0 = 12;
    public static final int index_J1 = 13;
    public static final int index_J2 = 1;
    public static final int index_J4 = 1;
    public static final int index_J5 = 30;
    public static final int index_J7 = 0;
    public static final int index_J8 = 50;
    public static final int index_K = 4;
    public static final int index_K0 = 13;
    public static final int index_K1 = 14;
    public static final int index_K2 = 2;
    public static final int index_K3 = 0;
    public static final int index_K4 = 2;
    public static final int index_K5 = 31;
    public static final int index_K8 = 51;
    public static final int index_L = 5;
    public static final int index_L0 = 14;
    public static final int index_L1 = 15;
    public static final int index_L3 = 1;
    public static final int index_L5 = 32;
    public static final int index_L7 = 0;
    public static final int index_L8 = 52;
    public static final int index_M = 6;
    public static final int index_M0 = 15;
    public static final int index_M1 = 16;
    public static final int index_M3 = 2;
    public static final int index_M4 = 0;
    public static final int index_M5 = 33;
    public static final int index_M7 = 1;
    public static final int index_M8 = 53;
    public static final int index_N = 7;
    public static final int index_N0 = 16;
    public static final int index_N1 = 17;
    public static final int index_N3 = 3;
    public static final int index_N4 = 1;
    public static final int index_N5 = 34;
    public static final int index_N7 = 2;
    public static final int index_N8 = 54;
    public static final int index_O = 8;
    public static final int index_O0 = 17;
    public static final int index_O1 = 18;
    public static final int index_O7 = 3;
    public static final int index_O8 = 55;
    public static final int index_P = 9;
    public static final int index_P0 = 18;
    public static final int index_P1 = 19;
    public static final int index_P3 = 1;
    public static final int index_P4 = 0;
    public static final int index_P7 = 4;
    public static final int index_P8 = 56;
    public static final int index_Q = 10;
    public static final int index_Q0 = 19;
    public static final int index_Q1 = 20;
    public static final int index_Q3 = 2;
    public static final int index_Q4 = 1;
    public static final int index_Q6 = 0;
    public static final int index_Q7 = 5;
    public static final int index_Q8 = 57;
    public static final int index_R = 11;
    public static final int index_R0 = 20;
    public static final int index_R1 = 21;
    public static final int index_R3 = 3;
    public static final int index_R4 = 2;
    public static final int index_R7 = 6;
    public static final int index_R8 = 58;
    public static final int index_S0 = 21;
    public static final int index_S1 = 22;
    public static final int index_S3 = 4;
    public static final int index_S4 = 3;
    public static final int index_S7 = 7;
    public static final int index_S8 = 59;
    public static final int index_T0 = 22;
    public static final int index_T1 = 23;
    public static final int index_T3 = 6;
    public static final int index_T4 = 4;
    public static final int index_T6 = 0;
    public static final int index_T7 = 8;
    public static final int index_T8 = 62;
    public static final int index_U0 = 23;
    public static final int index_U3 = 7;
    public static final int index_U5 = 0;
    public static final int index_U6 = 1;
    public static final int index_U7 = 9;
    public static final int index_U8 = 63;
    public static final int index_V0 = 24;
    /**
     * The ...1 names fall into several runs: p1, q1 at 0, 1; s1 to u1 at 0 to 2; V1, W1 at 0, 1;
     * w1 to z1 at 0 to 3, carrying on through A1 = 4 up to T1 = 23; and a1 = 29 through l1 = 41,
     * where j1 = 39 skips 38.
     */
    public static final int index_V1 = 0;
    public static final int index_V3 = 8;
    public static final int index_V6 = 2;
    public static final int index_V7 = 10;
    public static final int index_V8 = 64;
    public static final int index_W = 0;
    public static final int index_W0 = 25;
    public static final int index_W1 = 1;
    public static final int index_W3 = 9;
    public static final int index_W6 = 3;
    public static final int index_W7 = 11;
    public static final int index_W8 = 65;
    public static final int index_X = 1;
    public static final int index_X0 = 26;
    public static final int index_X6 = 4;
    public static final int index_X7 = 12;
    public static final int index_X8 = 66;
    public static final int index_Y = 2;
    public static final int index_Y0 = 27;
    /**
     * Y3 and Z3 hold 0 and 1. The ...3 names also restart at 0 with K3, c3, i3 and p3, and P3 to
     * W3 run from 1 to 9 with T3 = 6 skipping 5. As a result each of 0, 1, 2 and 3 belongs to
     * several ...3 constants.
     */
    public static final int index_Y3 = 0;
    public static final int index_Y6 = 5;
    public static final int index_Y7 = 13;
    public static final int index_Y8 = 67;
    public static final int index_Z = 3;
    /**
     * Z0 = 28 closes the uppercase ...0 run begun at A0. Because runs overlap, 4 is held by A1,
     * B0, a0, D6, T4 and more, and a number read back at run time cannot tell which of these names
     * produced it.
     */
    public static final int index_Z0 = 28;
    public static final int index_Z3 = 1;
    public static final int index_Z5 = 0;
    public static final int index_Z6 = 6;
    public static final int index_Z7 = 14;
    public static final int index_Z8 = 68;
    /**
     * a0 = 4 through r0 = 21 climb by one, then s0 jumps to 23, so this lowercase ...0 run has no
     * 22. y0 and z0 hold 0 and 1 on their own.
     */
    public static final int index_a0 = 4;
    public static final int index_a1 = 29;
    /**
     * a4 = 2 through h4 = 9 is the only ...4 run that does not begin at 0. The run beginning at k4
     * = 0 skips 5 between o4 = 4 and p4 = 6 and ends at t4 = 10.
     */
    public static final int index_a4 = 2;
    public static final int index_a7 = 7;
    public static final int index_a8 = 15;
    public static final int index_a9 = 69;
    public static final int index_b0 = 5;
    public static final int index_b1 = 30;
    public static final int index_b4 = 3;
    public static final int index_b6 = 0;
    public static final int index_b7 = 8;
    public static final int index_b8 = 16;
    public static final int index_b9 = 70;
    public static final int index_c0 = 6;
    public static final int index_c1 = 31;
    public static final int index_c3 = 0;
    public static final int index_c4 = 4;
    public static final int index_c7 = 9;
    public static final int index_c8 = 17;
    public static final int index_c9 = 71;
    public static final int index_d0 = 7;
    public static final int index_d1 = 32;
    public static final int index_d3 = 1;
    public static final int index_d4 = 5;
    public static final int index_d7 = 10;
    public static final int index_d8 = 18;
    public static final int index_e0 = 8;
    public static final int index_e1 = 33;
    public static final int index_e3 = 2;
    public static final int index_e4 = 6;
    public static final int index_e7 = 11;
    public static final int index_e8 = 19;
    /**
     * e9, f9 and g9 hold 0, 1 and 2, far below a9 to c9 at 69 to 71, so the ...9 names split into
     * two runs with no value between them.
     */
    public static final int index_e9 = 0;
    public static final int index_f0 = 9;
    public static final int index_f1 = 34;
    public static final int index_f3 = 3;
    public static final int index_f4 = 7;
    public static final int index_f6 = 0;
    public static final int index_f7 = 12;
    public static final int index_f8 = 20;
    public static final int index_f9 = 1;
    public static final int index_g0 = 10;
    public static final int index_g1 = 35;
    public static final int index_g4 = 8;
    public static final int index_g6 = 1;
    public static final int index_g7 = 13;
    public static final int index_g8 = 21;
    public static final int index_g9 = 2;
    public static final int index_h0 = 11;
    public static final int index_h1 = 36;
    public static final int index_h4 = 9;
    public static final int index_h5 = 0;
    public static final int index_h6 = 2;
    public static final int index_h7 = 14;
    public static final int index_h8 = 22;
    public static final int index_i0 = 12;
    public static final int index_i1 = 37;
    public static final int index_i3 = 0;
    public static final int index_i5 = 1;
    public static final int index_i6 = 3;
    public static final int index_i7 = 15;
    public static final int index_i8 = 23;
    public static final int index_j0 = 13;
    public static final int index_j1 = 39;
    public static final int index_j3 = 1;
    public static final int index_j5 = 2;
    public static final int index_j6 = 4;
    public static final int index_j7 = 16;
    public static final int index_j8 = 24;
    public static final int index_k0 = 14;
    public static final int index_k1 = 40;
    public static final int index_k2 = 0;
    public static final int index_k3 = 2;
    public static final int index_k4 = 0;
    public static final int index_k5 = 3;
    public static final int index_k6 = 5;
    public static final int index_k7 = 17;
    public static final int index_k8 = 25;
    public static final int index_l = 0;
    public static final int index_l0 = 15;
    public static final int index_l1 = 41;
    public static final int index_l2 = 1;
    public static final int index_l3 = 3;
    public static final int index_l4 = 1;
    public static final int index_l5 = 4;
    public static final int index_l6 = 6;
    public static final int index_l7 = 18;
    public static final int index_l8 = 26;
    public static final int index_m = 1;
    public static final int index_m0 = 16;
    public static final int index_m3 = 4;
    public static final int index_m4 = 2;
    public static final int index_m5 = 5;
    public static final int index_m6 = 7;
    public static final int index_m7 = 19;
    public static final int index_m8 = 27;
    public static final int index_n = 2;
    public static final int index_n0 = 17;
    public static final int index_n2 = 0;
    public static final int index_n3 = 5;
    public static final int index_n4 = 3;
    public static final int index_n5 = 6;
    public static final int index_n6 = 8;
    public static final int index_n7 = 20;
    public static final int index_n8 = 28;
    public static final int index_o = 3;
    public static final int index_o0 = 18;
    public static final int index_o2 = 1;
    public static final int index_o4 = 4;
    public static final int index_o5 = 7;
    public static final int index_o6 = 9;
    public static final int index_o7 = 21;
    public static final int index_o8 = 29;
    public static final int index_p = 4;
    public static final int index_p0 = 19;
    public static final int index_p1 = 0;
    public static final int index_p2 = 2;
    public static final int index_p3 = 0;
    public static final int index_p4 = 6;
    public static final int index_p5 = 8;
    public static final int index_p7 = 22;
    public static final int index_p8 = 30;
    public static final int index_q = 5;
    public static final int index_q0 = 20;
    public static final int index_q1 = 1;
    public static final int index_q2 = 3;
    public static final int index_q3 = 1;
    public static final int index_q4 = 7;
    public static final int index_q5 = 9;
    public static final int index_q7 = 23;
    public static final int index_q8 = 31;
    public static final int index_r = 6;
    public static final int index_r0 = 21;
    public static final int index_r2 = 4;
    public static final int index_r3 = 2;
    public static final int index_r4 = 8;
    public static final int index_r5 = 10;
    public static final int index_r6 = 2;
    public static final int index_r7 = 24;
    public static final int index_r8 = 32;
    public static final int index_s = 7;
    public static final int index_s0 = 23;
    public static final int index_s1 = 0;
    public static final int index_s2 = 5;
    public static final int index_s3 = 3;
    public static final int index_s4 = 9;
    public static final int index_s5 = 11;
    public static final int index_s6 = 3;
    public static final int index_s7 = 25;
    public static final int index_s8 = 33;
    public static final int index_t = 8;
    public static final int index_t1 = 1;
    public static final int index_t2 = 6;
    public static final int index_t3 = 4;
    public static final int index_t4 = 10;
    public static final int index_t5 = 12;
    public static final int index_t6 = 4;
    public static final int index_t7 = 26;
    public static final int index_t8 = 34;
    public static final int index_u1 = 2;
    public static final int index_u2 = 7;
    public static final int index_u3 = 5;
    public static final int index_u5 = 13;
    public static final int index_u6 = 5;
    public static final int index_u8 = 35;
    public static final int index_v2 = 8;
    public static final int index_v3 = 6;
    public static final int index_v5 = 14;
    public static final int index_v6 = 6;
    public static final int index_v7 = 0;
    public static final int index_v8 = 36;
    public static final int index_w = 0;
    public static final int index_w1 = 0;
    public static final int index_w2 = 9;
    public static final int index_w3 = 7;
    public static final int index_w5 = 15;
    public static final int index_w7 = 1;
    public static final int index_w8 = 37;
    public static final int index_x = 1;
    public static final int index_x1 = 1;
    public static final int index_x2 = 10;
    public static final int index_x3 = 8;
    public static final int index_x4 = 0;
    public static final int index_x5 = 16;
    public static final int index_x7 = 2;
    public static final int index_x8 = 38;
    public static final int index_y = 2;
    public static final int index_y0 = 0;
    public static final int index_y1 = 2;
    public static final int index_y2 = 11;
    public static final int index_y3 = 9;
    public static final int index_y4 = 1;
    public static final int index_y5 = 17;
    public static final int index_y7 = 3;
    public static final int index_y8 = 39;
    public static final int index_z0 = 1;
    public static final int index_z1 = 3;
    public static final int index_z2 = 12;
    public static final int index_z3 = 10;
    public static final int index_z5 = 18;
    public static final int index_z6 = 0;
    public static final int index_z7 = 4;
    public static final int index_z8 = 40;
    /**
     * Each styleable_ field is a public static final int[]. final fixes only the reference: the
     * elements stay writable and every reader shares this one array object, so a write to an
     * element is visible to all of them. Unlike the index_ constants, these arrays are not copied
     * into readers; the static initializer builds them when the class is first initialized.
     * styleable_a holds 29 values.
     */
    public static final int[] styleable_a = {
        2130968647, 2130968654, 2130968655, 2130968868, 2130968869, 2130968870, 2130968871, 2130968872,
        2130968873, 2130968912, 2130968931, 2130968932, 2130968963, 2130969082, 2130969090, 2130969096,
        2130969097, 2130969101, 2130969120, 2130969142, 2130969265, 2130969413, 2130969462, 2130969469,
        2130969470, 2130969589, 2130969593, 2130969723, 2130969737
    };
    /**
     * One-element arrays such as this one, styleable_c, h2 and M6 have only position 0, and any
     * other position throws ArrayIndexOutOfBoundsException. The single value here is also position
     * 0 of styleable_e2, g5 and Y2.
     */
    public static final int[] styleable_b = {
        16842931
    };
    public static final int[] styleable_c = {
        16843071
    };
    /**
     * Empty: its length is 0, so any index throws ArrayIndexOutOfBoundsException and a loop over
     * it runs zero times. styleable_z is empty too, but each initializer creates its own array, so
     * styleable_d == styleable_z is false while Arrays.equals on the pair is true.
     */
    public static final int[] styleable_d = {};
    /**
     * Five of these six values also appear in styleable_a, at positions 0, 1, 13, 26 and 28 there.
     * 2130968796, at position 2 here, is not in styleable_a at all.
     */
    public static final int[] styleable_e = {
        2130968647, 2130968654, 2130968796, 2130969082, 2130969593, 2130969737
    };
    public static final int[] styleable_f = {
        2130968990, 2130969126
    };
    public static final int[] styleable_g = {
        16842994, 2130968711, 2130968714, 2130969254, 2130969255, 2130969409, 2130969533, 2130969541
    };
    /**
     * styleable_h and styleable_L6 list the same six values in the same order but are separate
     * arrays. Arrays.equals(styleable_h, styleable_L6) is true and styleable_h == styleable_L6 is
     * false, and a write to an element of one is not seen through the other.
     */
    public static final int[] styleable_h = {
        16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    /**
     * 16843161 sits at position 1 here but at position 0 in styleable_j and styleable_M6. A
     * position that selects it in one array therefore selects a different value in j, and throws
     * in M6, whose only position is 0.
     */
    public static final int[] styleable_i = {
        16842960, 16843161
    };
    public static final int[] styleable_j = {
        16843161, 16843849, 16843850, 16843851
    };
    public static final int[] styleable_k = {
        16842964, 16843919, 16844096, 2130968963, 2130968991, 2130969243, 2130969244, 2130969245, 2130969579
    };
    public static final int[] styleable_u = {
        2130969570, 2130969571, 2130969575, 2130969576
    };
    public static final int[] styleable_v = {
        2130969239, 2130969240, 2130969241
    };
    public static final int[] styleable_z = {};
    public static final int[] styleable_A = {
        16843033, 2130969559, 2130969720, 2130969721
    };
    public static final int[] styleable_B = {
        16843074, 2130969716, 2130969717, 2130969718
    };
    public static final int[] styleable_C = {
        16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };
    /**
     * styleable_D has 22 values. It shares 2130969059, 2130969069, 2130969635 and 2130969690 with
     * styleable_u7, but not at the same places: 2130969635 is position 20 here and position 14 in
     * u7. This array holds 2130969168 and 2130969247 in between, and a different set of smaller
     * values before them.
     */
    public static final int[] styleable_D = {
        16842804, 2130968641, 2130968642, 2130968643, 2130968644, 2130968645, 2130968944, 2130968945,
        2130968946, 2130968947, 2130968949, 2130968950, 2130968951, 2130968952, 2130968967, 2130969023,
        2130969059, 2130969069, 2130969168, 2130969247, 2130969635, 2130969690
    };
    /**
     * In an array this long, inserting or removing one value shifts every later value by one
     * place. A fixed position noted for a later value would then read a different value, with no
     * error unless it runs past the end.
     */
    public static final int[] styleable_E = {
        16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
        2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
        2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
        2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
        2130968609, 2130968610, 2130968614, 2130968619, 2130968620, 2130968621, 2130968622, 2130968639,
        2130968684, 2130968703, 2130968704, 2130968705, 2130968706, 2130968707, 2130968716, 2130968717,
        2130968743, 2130968754, 2130968809, 2130968810, 2130968811, 2130968813, 2130968814, 2130968815,
        2130968816, 2130968835, 2130968837, 2130968848, 2130968883, 2130968928, 2130968929, 2130968930,
        2130968934, 2130968939, 2130968956, 2130968957, 2130968960, 2130968961, 2130968962, 2130969096,
        2130969114, 2130969250, 2130969251, 2130969252, 2130969253, 2130969256, 2130969257, 2130969258,
        2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969438, 2130969439,
        2130969440, 2130969461, 2130969463, 2130969477, 2130969479, 2130969480, 2130969481, 2130969506,
        2130969507, 2130969508, 2130969509, 2130969551, 2130969552, 2130969600, 2130969658, 2130969660,
        2130969661, 2130969662, 2130969664, 2130969665, 2130969666, 2130969667, 2130969678, 2130969679,
        2130969740, 2130969741, 2130969743, 2130969744, 2130969796, 2130969810, 2130969811, 2130969812,
        2130969813, 2130969814, 2130969815, 2130969816, 2130969817, 2130969818, 2130969819
    };
    public static final int[] styleable_F = {
        2130968648, 2130968658, 2130968659, 2130968661, 2130968662, 2130968663, 2130969098, 2130969099,
        2130969339, 2130969419, 2130969794, 2130969795
    };
    public static final int[] styleable_S = {
        16843065, 2130969087, 2130969121, 2130969353, 2130969526, 2130969528, 2130969752, 2130969755,
        2130969760
    };
    public static final int[] styleable_T = {
        2130968618, 2130968656, 2130968963, 2130969009, 2130969010, 2130969011, 2130969012, 2130969013,
        2130969014, 2130969015, 2130969091, 2130969347, 2130969412, 2130969431, 2130969433, 2130969434,
        2130969491
    };
    public static final int[] styleable_U = {
        16843072, 2130968858, 2130969136
    };
    public static final int[] styleable_V = {
        16843039, 16843040, 16843840, 2130968656, 2130968670, 2130968671, 2130968672, 2130968673,
        2130968674, 2130968676, 2130968677, 2130968678, 2130968679, 2130969076, 2130969288, 2130969289,
        2130969290, 2130969431, 2130969433, 2130969434, 2130969437, 2130969513, 2130969521, 2130969525
    };
    public static final int[] styleable_t0 = {
        2130968623
    };
    public static final int[] styleable_u0 = {
        2130969476, 2130969524
    };
    public static final int[] styleable_v0 = {
        16843071, 16843072, 2130968720, 2130968721, 2130968722, 2130968724, 2130968725, 2130968726,
        2130968874, 2130968875, 2130968877, 2130968878, 2130968880
    };
    public static final int[] styleable_w0 = {
        16843016, 2130968740, 2130968741, 2130968742
    };
    public static final int[] styleable_x0 = {
        16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968746, 2130968747,
        2130968751, 2130968752, 2130968755, 2130968756, 2130968757, 2130968759, 2130968760, 2130968761,
        2130968762, 2130968763, 2130968764, 2130968765, 2130968770, 2130968771, 2130968772, 2130968774,
        2130968789, 2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968795, 2130968979,
        2130969088, 2130969102, 2130969106, 2130969493, 2130969513, 2130969521, 2130969530, 2130969680,
        2130969695
    };
    public static final int[] styleable_m1 = {
        2130968745, 2130968766, 2130968767, 2130968768, 2130969510, 2130969542, 2130969543
    };
    public static final int[] styleable_n1 = {
        2130969122, 2130969124, 2130969125
    };
    public static final int[] styleable_o1 = {
        2130968785, 2130968788
    };
    public static final int[] styleable_r1 = {
        2130968786, 2130969319, 2130969511
    };
    public static final int[] styleable_v1 = {
        2130968800, 2130968801, 2130968802, 2130968881, 2130968993, 2130968994, 2130968995, 2130968996,
        2130968997, 2130968998, 2130968999, 2130969000, 2130969008, 2130969071, 2130969342, 2130969500,
        2130969502, 2130969580, 2130969723, 2130969725, 2130969726, 2130969733, 2130969736, 2130969739
    };
    public static final int[] styleable_U1 = {
        2130969177, 2130969178
    };
    public static final int[] styleable_X1 = {
        16843173, 16843551, 16844359, 2130968624, 2130969164
    };
    public static final int[] styleable_Y1 = {
        16843015, 2130968708, 2130968718, 2130968719
    };
    /**
     * The run from 2130969179 to 2130969224 here has no gaps and ends before 2130969226.
     * styleable_a2 contains the same unbroken run, while styleable_c2 lacks 2130969197 and
     * 2130969220, and styleable_W2 lacks 2130969213.
     */
    public static final int[] styleable_Z1 = {
        16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
        16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555,
        16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
        2130968627, 2130968630, 2130968665, 2130968666, 2130968667, 2130968739, 2130968863, 2130968864,
        2130968943, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045,
        2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969053, 2130969054,
        2130969055, 2130969056, 2130969057, 2130969078, 2130969179, 2130969180, 2130969181, 2130969182,
        2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190,
        2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198,
        2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206,
        2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214,
        2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222,
        2130969223, 2130969224, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231,
        2130969232, 2130969233, 2130969234, 2130969237, 2130969242, 2130969403, 2130969404, 2130969447,
        2130969454, 2130969459, 2130969471, 2130969472, 2130969473, 2130969763, 2130969765, 2130969767,
        2130969801
    };
    /**
     * Begins with 16842948 like styleable_Z1, c2, W2, X5 and o9, then adds 16842965 to 16842969,
     * values none of those others hold. So the positions that follow do not line up with theirs.
     */
    public static final int[] styleable_a2 = {
        16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
        16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072,
        16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968665, 2130968666,
        2130968667, 2130968739, 2130968778, 2130968779, 2130968780, 2130968781, 2130968782, 2130968860,
        2130968863, 2130968864, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044,
        2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969053,
        2130969054, 2130969055, 2130969056, 2130969057, 2130969078, 2130969171, 2130969179, 2130969180,
        2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188,
        2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196,
        2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204,
        2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212,
        2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220,
        2130969221, 2130969222, 2130969223, 2130969224, 2130969226, 2130969227, 2130969228, 2130969229,
        2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969237, 2130969238, 2130969242
    };
    public static final int[] styleable_b2 = {
        2130968866, 2130969458
    };
    /**
     * c2 follows styleable_Z1 closely but inserts 16843189 and 16843190 after 16843072, so
     * 2130968627, at position 27 in Z1, is at position 29 here. Further on, each array also holds
     * a few values the other lacks, so the offset between the two is not fixed.
     */
    public static final int[] styleable_c2 = {
        16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
        16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553,
        16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702,
        16843770, 16843840, 2130968627, 2130968630, 2130968665, 2130968666, 2130968667, 2130968739,
        2130968859, 2130968863, 2130968864, 2130968927, 2130968943, 2130969039, 2130969040, 2130969041,
        2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049,
        2130969050, 2130969051, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969078,
        2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186,
        2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194,
        2130969195, 2130969196, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203,
        2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211,
        2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219,
        2130969221, 2130969222, 2130969223, 2130969224, 2130969226, 2130969227, 2130969228, 2130969229,
        2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969237, 2130969242, 2130969403,
        2130969404, 2130969447, 2130969454, 2130969459, 2130969473, 2130969765, 2130969767
    };
    public static final int[] styleable_d2 = {
        2130969163, 2130969578
    };
    public static final int[] styleable_e2 = {
        16842931, 2130969174, 2130969175, 2130969176, 2130969225, 2130969235, 2130969236
    };
    public static final int[] styleable_f2 = {
        2130968637, 2130968906, 2130968907, 2130968908, 2130968909, 2130968910, 2130968911, 2130968913,
        2130968914, 2130968915, 2130969351
    };
    public static final int[] styleable_g2 = {
        2130968635, 2130968636, 2130968664, 2130968808, 2130968948, 2130969075, 2130969550, 2130969701
    };
    public static final int[] styleable_h2 = {
        2130968963
    };
    public static final int[] styleable_i2 = {
        2130968799, 2130968963, 2130969001, 2130969002, 2130969088, 2130969530, 2130969534
    };
    public static final int[] styleable_j2 = {
        2130968668, 2130968669
    };
    public static final int[] styleable_m2 = {
        16842766, 2130968656, 2130968657, 2130968683, 2130968963, 2130968979, 2130969016, 2130969017,
        2130969088, 2130969100, 2130969341, 2130969468, 2130969493, 2130969513, 2130969521, 2130969530,
        2130969790
    };
    /**
     * Holds only the first value of styleable_j2. Position 0 matches in both, while position 1,
     * which in j2 holds 2130968669, throws here.
     */
    public static final int[] styleable_C2 = {
        2130968668
    };
    public static final int[] styleable_E2 = {
        2130969153, 2130969248
    };
    public static final int[] styleable_F2 = {
        2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067
    };
    public static final int[] styleable_G2 = {
        16844082, 16844083, 16844095, 16844143, 16844144, 2130969058, 2130969068, 2130969069,
        2130969070, 2130969772
    };
    public static final int[] styleable_H2 = {
        16843017, 16843264, 2130969073
    };
    /**
     * styleable_M2 is this array without its middle value 16842960. So 16842961 is at position 2
     * here but at position 1 in M2, and a position taken from one of the two does not carry over
     * to the other.
     */
    public static final int[] styleable_L2 = {
        16842755, 16842960, 16842961
    };
    public static final int[] styleable_M2 = {
        16842755, 16842961
    };
    public static final int[] styleable_N2 = {
        16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
        16844049, 16844050, 16844051
    };
    public static final int[] styleable_O2 = {
        16843173, 16844052
    };
    public static final int[] styleable_P2 = {
        2130968626, 2130968680, 2130968702, 2130968882, 2130968903, 2130969115, 2130969116, 2130969117,
        2130969118, 2130969429, 2130969495, 2130969496, 2130969497, 2130969803
    };
    /**
     * These seven values appear, in the same order, at positions 14 to 20 of styleable_V. Position
     * k here and position k + 14 there hold the same value; for example position 0 here and
     * position 14 in V are both 2130969288.
     */
    public static final int[] styleable_Q2 = {
        2130969288, 2130969289, 2130969290, 2130969431, 2130969433, 2130969434, 2130969437
    };
    public static final int[] styleable_R2 = {
        16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
        16843560, 16843770, 16843840, 2130968905, 2130969074, 2130969403, 2130969405, 2130969763,
        2130969765, 2130969767
    };
    /**
     * styleable_S2 and U2 both have 21 values and agree at positions 0 to 15. From position 16 on,
     * S2 holds 2130969805 to 2130969809 while U2 holds 2130969804 to 2130969808, so position 16
     * reads 2130969805 here and 2130969804 there. With equal lengths, reading a position from the
     * wrong one of the two raises no exception.
     */
    public static final int[] styleable_S2 = {
        16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
        16843840, 2130968905, 2130969074, 2130969403, 2130969405, 2130969765, 2130969767, 2130969805,
        2130969806, 2130969807, 2130969808, 2130969809
    };
    public static final int[] styleable_T2 = {
        2130968905, 2130968943, 2130969074, 2130969161, 2130969405, 2130969447, 2130969449, 2130969450,
        2130969451, 2130969452, 2130969544, 2130969765
    };
    public static final int[] styleable_U2 = {
        16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
        16843840, 2130968905, 2130969074, 2130969403, 2130969405, 2130969765, 2130969767, 2130969804,
        2130969805, 2130969806, 2130969807, 2130969808
    };
    public static final int[] styleable_V2 = {
        2130969074, 2130969405, 2130969406, 2130969407, 2130969421, 2130969423, 2130969424, 2130969769,
        2130969770, 2130969771, 2130969798, 2130969799, 2130969800
    };
    public static final int[] styleable_W2 = {
        16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
        2130968665, 2130968666, 2130968667, 2130968739, 2130968863, 2130968864, 2130969078, 2130969179,
        2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187,
        2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195,
        2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203,
        2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211,
        2130969212, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220,
        2130969221, 2130969222, 2130969223, 2130969224, 2130969226, 2130969227, 2130969228, 2130969229,
        2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969237, 2130969242, 2130969340,
        2130969344, 2130969352, 2130969356
    };
    public static final int[] styleable_X2 = {
        16842927, 16842948, 16843046, 16843047, 16843048, 2130968932, 2130968937, 2130969345, 2130969529
    };
    public static final int[] styleable_Y2 = {
        16842931, 16842996, 16842997, 16843137
    };
    public static final int[] styleable_Z2 = {
        2130969119, 2130969123
    };
    public static final int[] styleable_a3 = {
        16843436, 16843437
    };
    public static final int[] styleable_b3 = {
        2130968649, 2130968650, 2130968651, 2130968652
    };
    public static final int[] styleable_g3 = {
        2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296
    };
    public static final int[] styleable_h3 = {
        16843296, 16843916, 2130969537, 2130969538, 2130969539, 2130969540
    };
    /**
     * 16843191 to 16843194 are positions 1 to 4 here and positions 0 to 3 in styleable_X3. Their
     * places differ by one between the two arrays.
     */
    public static final int[] styleable_o3 = {
        16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968656, 2130968657, 2130968891,
        2130968963, 2130969101, 2130969103, 2130969104, 2130969105, 2130969107, 2130969108, 2130969493,
        2130969513, 2130969521, 2130969581, 2130969582, 2130969738
    };
    public static final int[] styleable_J3 = {
        16842766, 2130968744, 2130969510, 2130969543
    };
    public static final int[] styleable_O3 = {
        16843277, 2130968916, 2130968917, 2130968918, 2130968919, 2130969418, 2130969478, 2130969820,
        2130969821, 2130969822
    };
    public static final int[] styleable_X3 = {
        16843191, 16843192, 16843193, 16843194, 2130969134, 2130969146, 2130969147, 2130969154,
        2130969155, 2130969159
    };
    public static final int[] styleable_i4 = {
        16843237, 2130968723, 2130968746, 2130968748, 2130968749, 2130968750, 2130968751, 2130969493,
        2130969513, 2130969521, 2130969572, 2130969581, 2130969582
    };
    public static final int[] styleable_j4 = {
        16843015, 2130968708, 2130968710, 2130968712, 2130968713, 2130968718, 2130968738, 2130968753,
        2130968980, 2130968987, 2130969792
    };
    public static final int[] styleable_u4 = {
        2130969573, 2130969574
    };
    public static final int[] styleable_v4 = {
        2130968933, 2130968935, 2130968936, 2130968938, 2130969169
    };
    public static final int[] styleable_w4 = {
        2130968718, 2130969792
    };
    /**
     * These two values recur side by side, in this order, in many arrays, among them styleable_V
     * (positions 21 and 22), m2, x0, i4, o3, p6, q6, y6, K7 and g5. styleable_d5 holds only the
     * first of them, as its last entry.
     */
    public static final int[] styleable_z4 = {
        2130969513, 2130969521
    };
    public static final int[] styleable_C4 = {
        2130969704, 2130969705, 2130969706, 2130969756, 2130969757, 2130969758
    };
    /**
     * D4 and H4 have three values each and share the last two. Only position 0 differs: 16843958
     * here against 16842804 in H4.
     */
    public static final int[] styleable_D4 = {
        16843958, 16844159, 2130969247
    };
    public static final int[] styleable_H4 = {
        16842804, 16844159, 2130969247
    };
    public static final int[] styleable_L4 = {
        2130968787, 2130969162
    };
    public static final int[] styleable_O4 = {
        2130969266, 2130969268, 2130969412, 2130969590, 2130969724
    };
    /**
     * Five of these six values occur in styleable_V4, each at a later position: 16843156 is
     * position 2 here and 4 in V4. The last value here, 16843232, is not in V4, which goes from
     * 16843231 straight to 16843233.
     */
    public static final int[] styleable_U4 = {
        16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };
    public static final int[] styleable_V4 = {
        16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
        16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968625,
        2130968867, 2130969107, 2130969108, 2130969420, 2130969527, 2130969746
    };
    public static final int[] styleable_W4 = {
        16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969467, 2130969583
    };
    public static final int[] styleable_X4 = {
        2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362
    };
    public static final int[] styleable_Y4 = {
        2130968627, 2130968630, 2130968943, 2130969402, 2130969404, 2130969447, 2130969471, 2130969472,
        2130969473, 2130969765
    };
    public static final int[] styleable_Z4 = {
        2130969422, 2130969425
    };
    public static final int[] styleable_a5 = {
        2130968633, 2130968904, 2130969171, 2130969363, 2130969403, 2130969531
    };
    public static final int[] styleable_b5 = {
        2130968920, 2130969172
    };
    public static final int[] styleable_c5 = {
        2130969632, 2130969633, 2130969634
    };
    public static final int[] styleable_d5 = {
        16843093, 16843097, 16843173, 2130969287, 2130969513
    };
    public static final int[] styleable_e5 = {
        2130968656, 2130968963, 2130969132, 2130969133, 2130969138, 2130969139, 2130969143, 2130969144,
        2130969145, 2130969157, 2130969158, 2130969159, 2130969167, 2130969346
    };
    public static final int[] styleable_f5 = {
        2130969081, 2130969141, 2130969348, 2130969431, 2130969437
    };
    public static final int[] styleable_g5 = {
        16842931, 16842964, 16842973, 16843039, 2130968686, 2130968935, 2130968936, 2130968954,
        2130968963, 2130969081, 2130969133, 2130969135, 2130969137, 2130969138, 2130969139, 2130969140,
        2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152,
        2130969156, 2130969159, 2130969160, 2130969346, 2130969513, 2130969521, 2130969584, 2130969585,
        2130969586, 2130969587, 2130969747
    };
    public static final int[] styleable_O5 = {
        2130968784, 2130969631
    };
    public static final int[] styleable_P5 = {
        2130968638, 2130968940, 2130968941, 2130968942, 2130969246, 2130969336, 2130969343, 2130969408,
        2130969416, 2130969427, 2130969494, 2130969554, 2130969555, 2130969556, 2130969557, 2130969558,
        2130969748, 2130969749, 2130969750
    };
    public static final int[] styleable_Q5 = {
        16843126, 16843465, 2130969428
    };
    public static final int[] styleable_R5 = {
        2130969569
    };
    public static final int[] styleable_S5 = {
        16842972, 16843551, 2130969213, 2130969403, 2130969801
    };
    /**
     * The single value here is also position 1 of styleable_r1.
     */
    public static final int[] styleable_T5 = {
        2130969319
    };
    public static final int[] styleable_V5 = {
        2130969354, 2130969793
    };
    public static final int[] styleable_W5 = {
        2130969430, 2130969436
    };
    public static final int[] styleable_X5 = {
        16842948, 16842987, 16842993, 2130969018, 2130969019, 2130969020, 2130969021, 2130969022,
        2130969173, 2130969492, 2130969549, 2130969560
    };
    public static final int[] styleable_Y5 = {
        2130969127
    };
    public static final int[] styleable_a6 = {
        2130968675
    };
    public static final int[] styleable_c6 = {
        16842804, 16843087, 16843088, 2130968921, 2130968923, 2130968963, 2130969072, 2130969089,
        2130969412, 2130969581, 2130969582, 2130969722
    };
    public static final int[] styleable_d6 = {
        16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968628, 2130968629,
        2130968640, 2130968789, 2130968857, 2130968922, 2130969077, 2130969081, 2130969089, 2130969109,
        2130969170, 2130969474, 2130969475, 2130969503, 2130969504, 2130969505, 2130969588, 2130969597,
        2130969791, 2130969802
    };
    public static final int[] styleable_e6 = {
        2130968886, 2130968887, 2130968888, 2130968889, 2130968890, 2130968892, 2130968893, 2130968894,
        2130968895, 2130968896
    };
    /**
     * Holds 2130968874 through 2130968880 without a gap. styleable_v0 has the same span minus
     * 2130968876 and 2130968879, so 2130968877 is position 3 here but position 10 in v0.
     */
    public static final int[] styleable_p6 = {
        2130968874, 2130968875, 2130968876, 2130968877, 2130968878, 2130968879, 2130968880, 2130969513,
        2130969521, 2130969581, 2130969582
    };
    public static final int[] styleable_q6 = {
        16843039, 16843040, 16843840, 2130968656, 2130968670, 2130968885, 2130969513, 2130969521
    };
    public static final int[] styleable_w6 = {
        16842766, 16842788, 16843078, 16843486, 16843487, 2130969079, 2130969080, 2130969165, 2130969166,
        2130969355, 2130969702, 2130969703, 2130969707, 2130969708, 2130969709, 2130969713, 2130969714,
        2130969715, 2130969719, 2130969752, 2130969753, 2130969754, 2130969759
    };
    public static final int[] styleable_x6 = {
        2130969546, 2130969547, 2130969548
    };
    public static final int[] styleable_y6 = {
        16843039, 2130968612, 2130968631, 2130968653, 2130968656, 2130968657, 2130968963, 2130969337,
        2130969513, 2130969521
    };
    public static final int[] styleable_J6 = {
        16842930, 16843126, 16843131, 16843362, 2130969462
    };
    public static final int[] styleable_K6 = {
        16842960, 2130968865
    };
    public static final int[] styleable_L6 = {
        16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    public static final int[] styleable_M6 = {
        16843161
    };
    public static final int[] styleable_N6 = {
        2130968924
    };
    public static final int[] styleable_O6 = {
        16843044, 16843045, 16843074, 2130969532, 2130969553, 2130969598, 2130969599, 2130969601,
        2130969710, 2130969711, 2130969712, 2130969751, 2130969761, 2130969762
    };
    /**
     * This value is also the last entry of styleable_j4 (position 10) and of styleable_w4
     * (position 1). w4 repeats j4's positions 5 and 10 as its own positions 0 and 1.
     */
    public static final int[] styleable_P6 = {
        2130969792
    };
    public static final int[] styleable_R6 = {
        16842754, 16842994, 16843087
    };
    /**
     * The 27 values here cover 2130969602 to 2130969630 with only 2130969624 and 2130969627
     * absent. Each value from 2130969625 on therefore sits one place lower than its distance from
     * the first value would give, and each from 2130969628 on sits two places lower.
     */
    public static final int[] styleable_S6 = {
        2130969602, 2130969603, 2130969604, 2130969605, 2130969606, 2130969607, 2130969608, 2130969609,
        2130969610, 2130969611, 2130969612, 2130969613, 2130969614, 2130969615, 2130969616, 2130969617,
        2130969618, 2130969619, 2130969620, 2130969621, 2130969622, 2130969623, 2130969625, 2130969626,
        2130969628, 2130969629, 2130969630
    };
    public static final int[] styleable_u7 = {
        16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
        16843108, 16843692, 16844165, 2130969059, 2130969069, 2130969635, 2130969690
    };
    public static final int[] styleable_I7 = {
        2130969685
    };
    /**
     * Many values here come in unbroken blocks, such as 2130968691 to 2130968701 (eleven values),
     * 2130968897 to 2130968902 and 2130968969 to 2130968976. A value's position can only be found
     * by counting through the whole list, since the smaller 1684... values come first.
     */
    public static final int[] styleable_K7 = {
        16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968691, 2130968692,
        2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130968700,
        2130968701, 2130968897, 2130968898, 2130968899, 2130968900, 2130968901, 2130968902, 2130968969,
        2130968970, 2130968971, 2130968972, 2130968973, 2130968974, 2130968975, 2130968976, 2130968981,
        2130968982, 2130968983, 2130968984, 2130968985, 2130968986, 2130968988, 2130968989, 2130968992,
        2130969083, 2130969084, 2130969085, 2130969086, 2130969092, 2130969093, 2130969094, 2130969095,
        2130969442, 2130969443, 2130969444, 2130969445, 2130969446, 2130969455, 2130969456, 2130969457,
        2130969464, 2130969465, 2130969466, 2130969513, 2130969521, 2130969562, 2130969563, 2130969564,
        2130969565, 2130969566, 2130969567, 2130969568, 2130969594, 2130969595, 2130969596
    };
    public static final int[] styleable_d9 = {
        16842804, 2130968977, 2130968978
    };
    /**
     * 2130968868 to 2130968873 appear as a run of six here at positions 5 to 10, and in
     * styleable_a at positions 3 to 8, two places earlier.
     */
    public static final int[] styleable_h9 = {
        16842927, 16843072, 2130968709, 2130968797, 2130968798, 2130968868, 2130968869, 2130968870,
        2130968871, 2130968872, 2130968873, 2130969265, 2130969267, 2130969338, 2130969346, 2130969410,
        2130969411, 2130969462, 2130969589, 2130969591, 2130969592, 2130969723, 2130969727, 2130969728,
        2130969729, 2130969730, 2130969731, 2130969732, 2130969734, 2130969735
    };
    public static final int[] styleable_i9 = {
        16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968656
    };
    public static final int[] styleable_j9 = {
        16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
        16843770, 16843840, 2130969763
    };
    public static final int[] styleable_k9 = {
        16842960, 2130968646, 2130968861, 2130968862, 2130968958, 2130969172, 2130969400, 2130969447,
        2130969561, 2130969764, 2130969766
    };
    public static final int[] styleable_l9 = {
        2130968865, 2130969487, 2130969488, 2130969489, 2130969490
    };
    public static final int[] styleable_m9 = {
        16842752, 16842970, 2130969432, 2130969435, 2130969700
    };
    public static final int[] styleable_n9 = {
        16842964, 2130968656, 2130968657
    };
    public static final int[] styleable_o9 = {
        16842948
    };
    /**
     * 16842960 is position 0 here and in styleable_i, K6 and k9, but position 1 in L2 and U4 and
     * position 2 in V4. Its place has to be read from the array actually in use.
     */
    public static final int[] styleable_p9 = {
        16842960, 16842994, 16842995
    };
}
