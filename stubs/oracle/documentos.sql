-- Stand-in for the customs Oracle database that locacion.util.UpdateRobot and aereo.util.TipoBulto.main
-- query: the PostgreSQL database documentos, the schemas documentos_consultas and
-- aereo_consultas, their seed tables and the two functions that return a refcursor, reached through the
-- driver pgstub.Driver (src/). Run by start.sh with psql as postgres; a rerun rebuilds the schemas.

SELECT 'CREATE ROLE sda LOGIN PASSWORD ''sda''' WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'sda')\gexec
SELECT 'CREATE DATABASE documentos OWNER sda' WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = 'documentos')\gexec
\connect documentos
SET client_min_messages = warning;
DROP SCHEMA IF EXISTS documentos_consultas CASCADE;
DROP SCHEMA IF EXISTS aereo_consultas CASCADE;
CREATE SCHEMA documentos_consultas AUTHORIZATION sda;
CREATE SCHEMA aereo_consultas AUTHORIZATION sda;
SET ROLE sda;

CREATE TABLE documentos_consultas.paises (
	id_pais integer PRIMARY KEY,
	cod_pais varchar(2) NOT NULL,
	pais varchar(60) NOT NULL
);

CREATE TABLE documentos_consultas.locaciones (
	id_locacion serial PRIMARY KEY,
	cod_locacion varchar(5) NOT NULL UNIQUE,
	locacion varchar(60) NOT NULL,
	id_pais integer NOT NULL REFERENCES documentos_consultas.paises
);

-- locations of one country, each row with its country code (UpdateRobot names the file after cod_pais)
CREATE FUNCTION documentos_consultas.fget_locaciones(p_id_pais integer) RETURNS refcursor
LANGUAGE plpgsql AS $$
DECLARE
	c refcursor;
BEGIN
	OPEN c FOR
		SELECT p.cod_pais, l.locacion, l.cod_locacion
		FROM documentos_consultas.locaciones l JOIN documentos_consultas.paises p ON p.id_pais = l.id_pais
		WHERE l.id_pais = p_id_pais
		ORDER BY l.id_locacion;
	RETURN c;
END $$;

CREATE TABLE aereo_consultas.tipos_bulto (
	id_bulto serial PRIMARY KEY,
	cod_bulto varchar(3) NOT NULL UNIQUE,
	tp_bulto varchar(60) NOT NULL
);

CREATE FUNCTION aereo_consultas.fget_tiposbulto() RETURNS refcursor
LANGUAGE plpgsql AS $$
DECLARE
	c refcursor;
BEGIN
	OPEN c FOR SELECT tp_bulto, cod_bulto FROM aereo_consultas.tipos_bulto ORDER BY id_bulto;
	RETURN c;
END $$;

-- the countries of the shipped paises.properties; Brasil has no locations, so UpdateRobot prints its id (220)
INSERT INTO documentos_consultas.paises VALUES
	(997, 'CL', 'CHILE'),
	(224, 'AR', 'ARGENTINA'),
	(219, 'PE', 'PERU'),
	(220, 'BR', 'BRASIL'),
	(225, 'US', 'ESTADOS UNIDOS');

INSERT INTO documentos_consultas.locaciones (cod_locacion, locacion, id_pais) VALUES
	('CLSCL', 'SANTIAGO', 997),
	('CLANF', 'ANTOFAGASTA', 997),
	('CLIQQ', 'IQUIQUE', 997),
	('CLPUQ', 'PUNTA ARENAS', 997),
	('CLPMC', 'PUERTO MONTT', 997),
	('AREZE', 'BUENOS AIRES', 224),
	('ARCOR', 'CORDOBA', 224),
	('ARMDZ', 'MENDOZA', 224),
	('PELIM', 'LIMA', 219),
	('PECUZ', 'CUSCO', 219),
	('USMIA', 'MIAMI', 225),
	('USLAX', 'LOS ANGELES', 225),
	('USJFK', 'NUEVA YORK', 225);

INSERT INTO aereo_consultas.tipos_bulto (cod_bulto, tp_bulto) VALUES
	('BX', 'CAJA'),
	('BG', 'SACO'),
	('PX', 'PALLET'),
	('DR', 'TAMBOR'),
	('BL', 'FARDO');
